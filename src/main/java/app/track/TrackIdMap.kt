/*
 * Maps string track ids to numeric ids in process-wide memory, with lookup in both directions
 * until clear empties the map.
 */
package app.track

object TrackIdMap {
    private val trackIdMap = HashMap<String, Long>()

    fun getOrCreateId(trackId: String): Long {
        return trackIdMap[trackId] ?: let {
            // The first new key gets 10 and the next gets 11.
            val id = trackIdMap.size + 10L
            trackIdMap[trackId] = id
            id
        }
    }

    fun findId(trackId: String): Long? = trackIdMap[trackId]

    fun findTrackId(trackId: Long): String? {
        return trackIdMap.entries
            .find { (_, id) -> id == trackId }
            ?.key
    }

    fun clear() {
        trackIdMap.clear()
    }
}
