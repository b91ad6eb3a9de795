/*
 * install swaps in a new table rather than changing the old one. The earlier snapshot is a
 * different object and keeps its COMPILED_DEFAULT origin. The new snapshot has its generation
 * raised by one and the moved address marked CAR_CATALOGUE. The book's source becomes the one
 * passed to install.
 */
package dev.landarex.car

import dev.landarex.core.param.Address
import dev.landarex.core.param.AddressOrigin
import dev.landarex.core.param.TableSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test

class AddressBookTest {

    @Test
    fun installPublishesANewTableAndLeavesTheOldSnapshotAsItWas() {
        val book = AddressBook()
        val before = book.snapshot()
        // Keeps the soc entry's device and code and changes only the middle field, so the test
        // sees a moved address.
        val moved = Address(before["soc"]!!.address.device, 0x12345, before["soc"]!!.address.code)

        book.install(mapOf("soc" to moved), TableSource.RESOLVED_FROM_LIVE_CATALOGUE, emptyList())

        val after = book.snapshot()
        assertNotSame(before, after)
        assertEquals(before.generation + 1, after.generation)
        assertEquals(moved, after["soc"]!!.address)
        assertEquals(AddressOrigin.CAR_CATALOGUE, after["soc"]!!.origin)
        // A reader holding the earlier table still sees the compiled default.
        assertEquals(AddressOrigin.COMPILED_DEFAULT, before["soc"]!!.origin)
        assertEquals(TableSource.RESOLVED_FROM_LIVE_CATALOGUE, book.source)
    }
}
