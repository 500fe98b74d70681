/*
 * A RecyclerView row that plays one audio file through a MediaPlayer owned by the holder. bind
 * hands the file to setMediaPlayer, which prepares the player synchronously and shows the total
 * length as mm:ss. Tapping the play image pauses or starts playback. Each start launches a
 * background coroutine that polls the position every 200 ms, sends the time text to the main
 * thread, and puts the play icon back once the player stops.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IssueProfileVoiceViewHolder(itemView: View, adapter: IssueProfileAdapter) :
    RecyclerView.ViewHolder(itemView) {
    private val voiceText: TextView = itemView.findViewById(R.id.voice_text)
    val playImage: ImageView = itemView.findViewById(R.id.voice_play_image)

    private val seekBar: SeekBar = itemView.findViewById(R.id.media_seek)
    private val currentTimeText: TextView = itemView.findViewById(R.id.media_current_time_text)
    private val durationText: TextView = itemView.findViewById(R.id.media_duration_text)
    private var audioFile: File? = null
    /**
     * One player is reused across binds; setMediaPlayer resets it before setting a new source, and
     * onPlay and the polling coroutine read it.
     */
    val mp = MediaPlayer()

    init {
        playImage.setOnClickListener {
            onPlay()
        }
        if (audioFile != null) setMediaPlayer(audioFile!!)
    }

    /**
     * A null file leaves the previously loaded file and player state as they were.
     */
    fun bind(audioFile: File?) {
        if (audioFile != null) {
            this.audioFile = audioFile
            setMediaPlayer(this.audioFile!!)
        }
    }

    private fun setMediaPlayer(audioFile: File) {
        // Any failure is printed, and the player is reset and the duration text cleared.
        try {
            mp.reset()
            mp.setDataSource(audioFile.absolutePath)
            mp.prepare()
            // The seek bar's max is in milliseconds, the same unit as currentPosition, so progress
            // maps to it directly.
            seekBar.max = mp.duration
            // A duration of 125400 ms gives time 125, minutes 2 and seconds 5, shown as "02:05".
            val time = mp.duration / 1000
            val minutes: Int = time / 60
            val seconds: Int = time - minutes * 60
            var minutesText: String = java.lang.String.format("%02d", minutes)
            var secondsText: String = java.lang.String.format("%02d", seconds)
            val formattedTime = "$minutesText:$secondsText"

            durationText.text = formattedTime
        } catch (e: Exception) {
            e.printStackTrace()
            mp.reset()
            durationText.text = ""
        }
    }

    private fun onPlay() {
        // The icon shows the action the next tap will perform, so it becomes pause while playing.
        if (mp.isPlaying) {
            playImage.setImageResource(R.drawable.play_icon)

            mp.pause()
        } else {
            playImage.setImageResource(R.drawable.pause_icon)
            mp.start()
            CoroutineScope(Dispatchers.Default).launch {
                // Poll the playback position until the player stops
                while (true) {
                    // The position is shown once more after playback ends, so the final time
                    // appears before the loop exits.
                    if (!mp.isPlaying) {
                        showCurrentTime()
                        break
                    } else {
                        showCurrentTime()
                        delay(200)
                    }
                }
                withContext(Dispatchers.Main) {
                    playImage.setImageResource(R.drawable.play_icon)
                }
            }
        }
    }

    private suspend fun showCurrentTime() {
        val time = mp.currentPosition / 1000
        val minutes: Int = time / 60
        val seconds: Int = time - minutes * 60
        var minutesText: String = java.lang.String.format("%02d", minutes)
        var secondsText: String = java.lang.String.format("%02d", seconds)
        var formattedTime = "$minutesText:$secondsText"
        withContext(Dispatchers.Main) {
            currentTimeText.text = formattedTime
        }
        // Progress is set in milliseconds, matching the max set in setMediaPlayer.
        seekBar.progress = mp.currentPosition
    }
}
