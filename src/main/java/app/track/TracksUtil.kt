/*
 * Reads audio and text track groups from an ExoPlayer, turns them into VideoTrackInfo entries, and
 * writes a chosen entry back as player track-selection preferences. buildTrackInfo is the shared
 * step: it picks a group's format, gives it a numeric id through TrackIdMap, and drops formats
 * without a language. Both list builders put the fixed default text entry ahead of audio entries
 * whenever they include it. applyTrackSelection acts on type 2 and type 1, the same numbers
 * buildTrackInfo passes for audio and text. All members are companion functions, and TrackIdMap is
 * the only state they share.
 */
package app.track

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Tracks
import tv.belsario.screen.api.messages.VideoTrackInfo
import tv.belsario.utils.Logger

class TracksUtil {

    companion object {
        private const val TAG = "BelsarioTracksUtil"

        fun selectTrackInfo(
            player: ExoPlayer,
            trackType: Int
        ): VideoTrackInfo? {
            // Select the most suited track based on group order and selected tracks
            val trackGroups = player.currentTracks?.groups?.filter { it.type == trackType }
            // This is the position of the first selected group among groups of this type, and it
            // later serves as groupPosition. It is -1 when no group is selected.
            val lastSelectedTrackIndex = trackGroups?.indexOfFirst { it.isSelected }
            if (lastSelectedTrackIndex == null || -1 == lastSelectedTrackIndex) {
                Logger.v(TAG, "Selected track = null (final) for type $trackType")
                return null
            }
            //Find the actual track
            val trackGroup = trackGroups?.firstOrNull { it.isSelected }
            with(trackGroup) {
                if (this == null) {
                    Logger.v(TAG, "Selected track = null (final) for type $trackType")
                    return null
                }
                // Takes the first format the group reports as supported and falls back to index 0
                // when none is supported, whereas getTracksForType skips such groups.
                val supportedIndex = (0 until length).firstOrNull { index ->
                    isTrackSupported(index)
                } ?: 0
                val trackInfo = when (trackType) {
                    C.TRACK_TYPE_AUDIO -> buildTrackInfo(this, supportedIndex, lastSelectedTrackIndex, C.TRACK_TYPE_AUDIO)
                    C.TRACK_TYPE_TEXT -> buildTrackInfo(this, supportedIndex, lastSelectedTrackIndex, C.TRACK_TYPE_TEXT)
                    else -> null
                }
                Logger.v(TAG, "Selected track = $trackInfo for type $trackType")
                return trackInfo
            }
        }

        fun getSelectedTrackInfos(player: ExoPlayer): ArrayList<VideoTrackInfo> {
            val selectedTextTrack = selectTrackInfo(player, C.TRACK_TYPE_TEXT)
            val defaultTextTrack = defaultTextTrackInfo()
            Logger.v(TAG, "Created text track: isSelected = ${selectedTextTrack != null} , $defaultTextTrack")
            val selectedAudioTrack = selectTrackInfo(player, C.TRACK_TYPE_AUDIO)
            Logger.v(TAG, "Selected audio track: $selectedAudioTrack")
            val trackInfo = ArrayList<VideoTrackInfo>()
            // A selected text group is reported as the fixed default text entry, not its own
            // format. Text comes before audio, and the list is empty when neither is selected.
            if (selectedTextTrack != null) trackInfo.add(defaultTextTrack)
            if (selectedAudioTrack != null) trackInfo.add(selectedAudioTrack)
            return trackInfo
        }

        fun getRequestedTrackInfos(player: ExoPlayer): List<VideoTrackInfo> {
            val trackInfo = mutableListOf<VideoTrackInfo>()
            trackInfo.add(defaultTextTrackInfo())
            trackInfo.addAll(getTracksForType(player, C.TRACK_TYPE_AUDIO))
            return trackInfo
        }

        fun getTracksForType(player: ExoPlayer, trackType: @C.TrackType Int): List<VideoTrackInfo> {
            val trackInfos: MutableList<VideoTrackInfo>  = ArrayList()
            // groupPosition counts only groups of the requested type, so the second audio group
            // has position 1 even when text groups precede it.
            player.currentTracks?.groups?.filter { it.type == trackType }?.forEachIndexed { groupPosition, group ->
                val supportedIndex = (0 until group.length).firstOrNull { index ->
                    group.isTrackSupported(index)
                } ?: return@forEachIndexed
                val trackInfo = when (trackType) {
                    C.TRACK_TYPE_AUDIO -> buildTrackInfo(group, supportedIndex, groupPosition, C.TRACK_TYPE_AUDIO)
                    C.TRACK_TYPE_TEXT -> buildTrackInfo(group, supportedIndex, groupPosition, C.TRACK_TYPE_TEXT)
                    else -> null
                }
                // Formats without a language make buildTrackInfo return null, and they are left
                // out.
                trackInfo?.let { trackInfos.add(it) }
            }
            Logger.v(TAG, "Requested tracks = $trackInfos for type $trackType")
            return trackInfos
        }

        fun applyTrackSelection(player: ExoPlayer, trackSelectInfo: VideoTrackInfo?) {
            Logger.v(TAG, "onSelectActiveTrackInfo: $trackSelectInfo")
            // A null argument means no text, so text is disabled while audio preferences stay as
            // they are.
            if (trackSelectInfo != null) {
                // Each branch rebuilds from the current parameters, so other settings carry over.
                // A type other than 2 or 1 changes nothing.
                if (trackSelectInfo.type == 2) {
                    player.trackSelectionParameters = player.trackSelectionParameters
                        .buildUpon()
                        .setPreferredAudioLanguage(
                            trackSelectInfo.language
                        )
                        .build()
                } else if (trackSelectInfo.type == 1) {
                    player.trackSelectionParameters = player.trackSelectionParameters
                        .buildUpon()
                        .setTrackTypeDisabled(
                            C.TRACK_TYPE_TEXT,
                            false
                        )
                        .setPreferredTextLanguage(
                            trackSelectInfo.language
                        )
                        .build()
                }
            } else {
                player.trackSelectionParameters = player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(
                        C.TRACK_TYPE_TEXT,
                        true
                    )
                    .build()
            }
        }

        /**
         * Returns a new list in the original order and leaves the input untouched.
         */
        fun excludeType(actualTracks: List<VideoTrackInfo>, trackType: Int): List<VideoTrackInfo> {
            val trackInfo = mutableListOf<VideoTrackInfo>()
            actualTracks.forEach {
                if (it.type != trackType) trackInfo.add(it)
            }
            return trackInfo
        }

        private fun buildTrackInfo(
            group: Tracks.Group,
            supportedIndex: Int,
            groupPosition: Int,
            trackType: @C.TrackType Int): VideoTrackInfo? {
            val trackFormat = group.mediaTrackGroup.getFormat(supportedIndex)
            // The name prefers the label, then the language. For example, no label and language fr
            // gives the name fr.
            val trackName =  trackFormat.label ?: (trackFormat.language ?: "Track ${groupPosition + 1}")
            val trackLanguage = trackFormat.language
            // Without a format id, the key is made from kind and language, so an audio track in fr
            // becomes A fr and keeps its numeric id until TrackIdMap is cleared.
            val uniqueId = trackFormat.id ?: "${if (trackType == C.TRACK_TYPE_AUDIO) "A" else "T"} $trackLanguage"
            // An id is registered even when the language is null and null is returned.
            val trackId = TrackIdMap.getOrCreateId(uniqueId)
            return trackLanguage?.let {
                // Audio tracks get type 2, text tracks type 1
                val subtype = if (trackType == C.TRACK_TYPE_AUDIO) 2 else 1
                VideoTrackInfo.Builder(trackId, subtype)
                    .setLanguage(it)
                    .setName(trackName)
                    .build()
            }
        }

        private fun defaultTextTrackInfo(): VideoTrackInfo {
            // Numeric id 1 cannot clash with TrackIdMap ids, which start at 10.
            return VideoTrackInfo.Builder(1, 1)
                .setContentType("text/vtt")
                .setLanguage("en-US")
                .setName("English")
                .setSubtype(1)
                .build()
        }
    }

}
