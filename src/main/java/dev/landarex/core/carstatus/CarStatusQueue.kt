package dev.landarex.core.carstatus

import dev.landarex.core.licence.Json

/**
 * What has not yet been accepted by the server: a bounded FIFO of records that
 * drops its oldest entries when full, persisted bound to one server.
 */
class CarStatusQueue(
    initial: List<CarStatusRecord> = emptyList(),
    val capacity: Int = CAPACITY,
) {
    private val records = ArrayDeque<CarStatusRecord>()

    init {
        // Goes through add so an oversized initial list is capped, oldest first
        initial.forEach { add(it) }
    }

    val size: Int get() = records.size

    val isEmpty: Boolean get() = records.isEmpty()

    /**
     * Reads from the oldest end without removing anything. Records leave only through removeSent,
     * add's overflow or clear.
     */
    fun batch(size: Int = BATCH): List<CarStatusRecord> = records.take(size)

    /** Drops every queued record whose seq appears in [sent]. */
    fun removeSent(sent: List<CarStatusRecord>) {
        // Records are matched by seq equality. Sent records no longer queued are ignored, and
        // every queued record sharing a sent seq is dropped.
        val seqs = HashSet<Any?>()
        sent.forEach { seqs.add(it.seq) }
        records.removeAll { r -> seqs.contains(r.seq) }
    }

    fun snapshot(): List<CarStatusRecord> = records.toList()

    /**
     * A full queue drops its OLDEST, and the return is how many.
     */
    fun add(record: CarStatusRecord): Int {
        var dropped = 0
        // A loop rather than a single drop, so the queue ends at capacity even if it held more.
        // With 200 of 200 queued, one add drops 1.
        while (records.size >= capacity) { records.removeFirst(); dropped++ }
        records.addLast(record)
        return dropped
    }

    fun clear() = records.clear()

    /** The frozen bytes that ARE the persisted queue. */
    fun encode(server: String): String = buildString {
        // decode reads exactly these keys, so renaming one, or changing the shape without raising
        // FORMAT_VERSION, loses persisted queues.
        append("""{"v":$FORMAT_VERSION,"server":""").append(Json.quote(server))
        append(""","records":[""")
        records.forEachIndexed { i, r -> if (i > 0) append(','); append(r.toJson()) }
        append("]}")
    }

    companion object {
        /**
         * Default number of records taken by [batch].
         */
        const val BATCH = 100

        /**
         * Default capacity; the overflow behaviour is [CarStatusQueue.add].
         */
        const val CAPACITY = 200

        /**
         * Version of the persisted queue format.
         */
        private const val FORMAT_VERSION = 1L

        /**
         * @param server binds the queue to its origin; a queue of another server is
         *  DISCARDED, not bent onto this one.
         */
        fun decode(raw: String?, server: String, capacity: Int = CAPACITY): CarStatusQueue {
            if (raw == null) return CarStatusQueue(emptyList(), capacity)
            val o = Json.parseObject(raw) ?: return CarStatusQueue(emptyList(), capacity)
            // A mismatched version or server gives an empty queue. Old data is dropped, not
            // migrated.
            if (o["v"] != FORMAT_VERSION || o["server"] != server) {
                return CarStatusQueue(emptyList(), capacity)
            }
            val arr = o["records"] as? List<*> ?: return CarStatusQueue(emptyList(), capacity)
            // Elements that are not objects, or that fromJson turns into null, are skipped one by
            // one instead of emptying the whole queue.
            @Suppress("UNCHECKED_CAST")
            val records = arr.mapNotNull { el -> (el as? Map<String, Any?>)?.let { CarStatusRecord.fromJson(it) } }
            // A queue that has grown past capacity is capped by the constructor
            return CarStatusQueue(records, capacity)
        }
    }
}
