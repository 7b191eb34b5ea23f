package com.ads.adapter;

import com.ads.sdk.proxy.api.AdCampaign;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.Frame;

import java.util.ArrayList;
import java.util.List;

/**
 * A null frame is tolerated by most members: the template reads as 0, session ids read as null,
 * and setters do nothing.
 */
public class FrameAdapter {

	private Frame frame;

	public FrameAdapter(Frame frame) {
		this.frame = frame;
	}

	public int getTemplate() {
		return frame != null ? frame.getTemplate() : 0;
	}

	public void setTemplate(int template) {
		if (frame != null) {
			frame.setTemplate(template);
		}
	}

	public List<AdCampaign> getCampaigns() {
		List<AdCampaign> ret = null;
		// Returns null, not an empty list, when the frame has no campaign list. Each call builds
		// new wrappers.
		List<CampaignEx> list = frame.getCampaigns();
		if (list != null) {
			ret = new ArrayList<AdCampaign>();
			for (CampaignEx campaign : list) {
				ret.add(new CampaignAdapter(campaign));
			}
		}
		return ret;
	}

	public String getSessionId() {
		return frame != null ? frame.getSessionId() : null;
	}

	public void setSessionId(String sessionId) {
		if (frame != null) {
			frame.setSessionId(sessionId);
		}
	}

	public String getParentSessionId() {
		return frame != null ? frame.getParentSessionId() : null;
	}

	public void setParentSessionId(String parentSessionId) {
		if (frame != null) {
			frame.setParentSessionId(parentSessionId);
		}
	}
}
