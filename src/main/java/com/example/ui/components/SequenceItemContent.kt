/*
 * Renders one saved sequence as a row of a lazy list. The class holds the full list, the playback
 * state and the callbacks, and invoking it with an index picks that sequence and works out whether
 * it is the one playing. It then wraps the callbacks in remembered per-row lambdas and passes them
 * to SavedSequenceCard. Loading writes the caller's tab state and sharing writes the caller's
 * share state.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.data.model.AbSequence

internal class SequenceItemContent(
    private val items: List<AbSequence>,
    private val isSequencePlaying: Boolean,
    private val currentPlayingSequenceId: Long?,
    private val currentPlayingIndex: Int,
    private val onStopSequence: () -> Unit,
    private val onPlaySavedSequence: (AbSequence, Int, Boolean) -> Unit,
    private val onPlaySingleSegment: (Int) -> Unit,
    private val onLoadSequence: (AbSequence) -> Unit,
    private val onDeleteSavedSequence: (AbSequence) -> Unit,
    private val selectedTabState: MutableIntState,
    private val sequenceToShareState: MutableState<AbSequence?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val sequence = items[index]
        // A matching id alone is not enough, because the last played id may still match after
        // playback has stopped.
        val isThisSequencePlaying = isSequencePlaying && currentPlayingSequenceId == sequence.id
        // -1 means no segment is highlighted; for example, if sequence 7 is playing at index 2,
        // only row 7 gets 2.
        val activeSegment = if (isThisSequencePlaying) currentPlayingIndex else -1

        // The play state is a key so the lambda is rebuilt when it flips; without it, a tap would
        // run the stale stop or play branch.
        val onTogglePlay = remember(isThisSequencePlaying, onStopSequence, onPlaySavedSequence, sequence) {
            {
                if (isThisSequencePlaying) {
                    onStopSequence()
                } else {
                    // A toggle always starts playback from segment 0.
                    onPlaySavedSequence(sequence, 0, false)
                }
            }
        }
        val onPlaySingle = remember(onPlaySingleSegment) {
            { segmentIndex: Int -> onPlaySingleSegment(segmentIndex) }
        }
        val onSeekToSegment = remember(onPlaySavedSequence, sequence) {
            { segmentIndex: Int -> onPlaySavedSequence(sequence, segmentIndex, false) }
        }
        val onLoad = remember(onLoadSequence, sequence) {
            {
                onLoadSequence(sequence)
                // Switch back to the editing tab after loading
                selectedTabState.intValue = 0
            }
        }
        // Only the sequence is a key, since the share state object is fixed for this instance.
        val onShare = remember(sequence) {
            { sequenceToShareState.value = sequence }
        }
        val onDelete = remember(onDeleteSavedSequence, sequence) {
            { onDeleteSavedSequence(sequence) }
        }

        SavedSequenceCard(
            sequence = sequence,
            isThisSequencePlaying = isThisSequencePlaying,
            activeSegment = activeSegment,
            onPlay = onTogglePlay,
            onPlaySegment = onPlaySingle,
            onSeekToSegment = onSeekToSegment,
            onLoad = onLoad,
            onShare = onShare,
            onDelete = onDelete
        )
    }
}
