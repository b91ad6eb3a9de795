package dev.landarex.core.licence

/**
 * The sources a VIN is read from, and the wire form of a [VinReport] from the helper.
 */
object VinSources {

    /** The car's own record of its VIN: the cloud last-VIN property. */
    val CLOUD_PROPERTY: String get() = VinStep.CloudProperty.INSTANCE.label

    /**
     * Whether a VIN from [source] may stand against the VIN a licence was bound with. Only the
     * car's own record may; a VIN typed in or found by a scan may not.
     */
    fun mayContradict(source: String): Boolean = source == CLOUD_PROPERTY

    /** [report] as one JSON object: `candidates` of source and value, and `notes`. */
    fun encode(report: VinReport): String = buildString {
        append("{\"candidates\":")
        append(report.candidates.joinToString(",", "[", "]") {
            Json.objectOf("source" to it.source, "value" to it.value)
        })
        append(",\"notes\":")
        append(report.notes.joinToString(",", "[", "]") { Json.quote(it) })
        append('}')
    }

    /** The report in [text]; a text that does not read as one gives no candidates and a note saying so. */
    fun decode(text: String): VinReport {
        val root = Json.parseObject(text) ?: return unreadable()
        val candidates = (root["candidates"] as? List<*>)?.map {
            val o = it as? Map<*, *> ?: return unreadable()
            VinCandidate(o.string("source") ?: return unreadable(), o.string("value") ?: return unreadable())
        } ?: return unreadable()
        val notes = (root["notes"] as? List<*>)?.map { it as? String ?: return unreadable() } ?: emptyList()
        return VinReport(candidates, notes)
    }

    private fun unreadable() = VinReport(emptyList(), listOf("the helper's answer did not read as a VIN report"))
}
