/*
 * Flow collector that passes each ignition reading, in emission order, to the wired resume
 * handler, so collecting a reading flow drives it.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterResume
import dev.landarex.core.poll.IgnitionReading

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each [IgnitionReading] to [ClusterResume.onReading]. */
class ReadingCollector(private val wired: ClusterResume) : FlowCollector<IgnitionReading> {
  override suspend fun emit(value: IgnitionReading) {
    wired.onReading(value)
  }
}
