package com.mobvista.msdk.out;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.List;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): a group of ads of one template.
 */
public class Frame {
    private int template;
    private List<CampaignEx> campaigns;
    private String sessionId;
    private String parentSessionId;

    public int getTemplate() { return template; }
    public void setTemplate(int template) { this.template = template; }
    public List<CampaignEx> getCampaigns() { return campaigns; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getParentSessionId() { return parentSessionId; }
    public void setParentSessionId(String parentSessionId) { this.parentSessionId = parentSessionId; }
}
