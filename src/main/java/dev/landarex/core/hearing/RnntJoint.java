package dev.landarex.core.hearing;

/**
 * The joint network of the RNN-T search, evaluated over the whole vocabulary in one call
 * instead of once per vocabulary entry.
 */
public interface RnntJoint {

  void keep();

  /** The highest-scoring token for one search step. */
  int best(int training, int terminationMs)  throws Exception;
}
