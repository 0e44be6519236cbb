/*
 * Static factory methods that each build one Android media object or a Java priority queue from
 * their arguments and return it without keeping it, plus methods that do nothing. No state is
 * shared, so the calls can run in any order.
 */
package com.google.firebase

import android.media.AudioTrack
import android.media.MediaCodecInfo
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.TrackChangeEvent
import java.util.Comparator
import java.util.PriorityQueue

public /* synthetic */ class `Timestamp$$ExternalSyntheticApiModelOutline0` {
    public companion object {
        @JvmStatic
        public /* synthetic */ fun m(): AudioTrack.Builder {
            return AudioTrack.Builder()
        }

        /**
         * Width, height and frame rate pass straight to the performance point's constructor in
         * that order.
         */
        @JvmStatic
        public /* synthetic */ fun m(width: Int, height: Int, frameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
            return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)
        }

        @JvmStatic
        public /* synthetic */ fun m_3(): PlaybackErrorEvent.Builder {
            return PlaybackErrorEvent.Builder()
        }

        @JvmStatic
        public /* synthetic */ fun m(trackType: Int): TrackChangeEvent.Builder {
            return TrackChangeEvent.Builder(trackType)
        }

        /**
         * The queue orders its elements by this comparator, so polling yields the element it ranks
         * lowest first.
         */
        @JvmStatic
        public /* synthetic */ fun m(comparator: Comparator<Any>): PriorityQueue<Any> {
            return PriorityQueue(comparator)
        }

        /**
         * This and the next three methods take no arguments and return Unit.
         */
        @JvmStatic
        public /* synthetic */ fun m_4(): Unit = Unit

        @JvmStatic
        public /* synthetic */ fun `m$1`(): Unit = Unit

        @JvmStatic
        public /* synthetic */ fun `m$2`(): Unit = Unit

        @JvmStatic
        public /* synthetic */ fun `m$3`(): Unit = Unit
    }
}
