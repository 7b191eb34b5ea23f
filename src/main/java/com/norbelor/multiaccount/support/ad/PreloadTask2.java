package com.norbelor.multiaccount.support.ad;

/**
 * Runs the ad's preload on the main looper; it reaches the ad through the listener's owner.
 */
class PreloadTask2 implements Runnable
{
    final MvLoadListener owner;
    PreloadTask2(MvLoadListener owner)
    {
        this.owner = owner;
    }
    @Override
    public void run()
    {
        owner.owner.preload();
    }
}
