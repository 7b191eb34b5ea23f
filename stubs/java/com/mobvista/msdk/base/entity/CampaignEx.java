package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): the ad type frames hold.
 */
public class CampaignEx extends Campaign {
}
