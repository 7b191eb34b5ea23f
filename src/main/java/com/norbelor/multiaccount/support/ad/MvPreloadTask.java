package com.norbelor.multiaccount.support.ad;

/**
 * Runs the mv ad's preload on the main looper; it reaches the ad through the listener's owner.
 */
class MvPreloadTask implements Runnable
{
    final MvLoadListener owner;
    MvPreloadTask(MvLoadListener owner)
    {
        this.owner = owner;
    }
    @Override
    public void run()
    {
        owner.owner.preload();
    }
}
