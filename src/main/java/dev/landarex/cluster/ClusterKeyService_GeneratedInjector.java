/*
 * Lets the object returned by Hilt_ClusterKeyService.generatedComponent() fill in a
 * ClusterKeyService.
 */
package dev.landarex.cluster;

public interface ClusterKeyService_GeneratedInjector {
  void injectClusterKeyService(ClusterKeyService clusterKeyService);
}
