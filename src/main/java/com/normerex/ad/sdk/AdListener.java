package com.normerex.ad.sdk;

/**
 * Listener of AdManager's calls; an OperateListener, handed straight to OperateManager.
 */
public interface AdListener extends OperateListener {

}
