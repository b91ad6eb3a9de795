package dev.landarex.car

import dev.landarex.core.param.Address
import dev.landarex.core.param.AddressTable
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.param.TableSource
import dev.landarex.core.resolve.ResolutionRecord
import java.util.concurrent.atomic.AtomicReference

/**
 * The app-wide [AddressTable] holder.
 *
 * The holder never mutates a table in place; every install publishes a new [AddressTable]
 * instance with the next generation.
 */
class AddressBook {
    /**
     * Starts on the defaults table, so snapshot() has a table to return before the first install.
     */
    private val table = AtomicReference(AddressTable.ofDefaults(DefaultParams.ALL))

    /** How many background resolution attempts have run. */
    @Volatile
    var attempts: Int = 0
        private set

    /** The records behind the current table. */
    @Volatile
    var records: List<ResolutionRecord> = emptyList()
        private set

    /** The current live table. */
    fun snapshot(): AddressTable = table.get()

    /** Where the current table came from. */
    val source: TableSource get() = snapshot().source

    /**
     * Atomic whole-table swap: publishes a new table instance with the next generation and keeps
     * the records behind it.
     */
    fun install(
        addresses: Map<String, Address>,
        source: TableSource,
        records: List<ResolutionRecord>,
    ) {
        // Each install sets the generation to one past the table it replaces.
        val next = table.get().generation + 1
        table.set(AddressTable.of(DefaultParams.ALL, addresses, source, next))
        // Records are written after the swap, so a reader may briefly see the new table with the
        // previous records.
        this.records = records
    }

    /** Record a background attempt, keeping the given records. */
    fun noteAttempt(records: List<ResolutionRecord> = this.records) {
        attempts++
        this.records = records
    }
}
