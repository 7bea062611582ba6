/*
 * Marker interface that adds nothing to AdNetworkBase.
 */
package com.mivorio.dev422920.app391122;

public interface AdProvider extends AdNetworkBase {
}
