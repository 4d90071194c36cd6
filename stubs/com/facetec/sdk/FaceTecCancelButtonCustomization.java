/* Stand-in for the FaceTec SDK (com.facetec.sdk, not served by any registry): only the members the TrueID SDK calls. */
package com.facetec.sdk;

public final class FaceTecCancelButtonCustomization {
    public enum ButtonLocation { TOP_LEFT, TOP_RIGHT, DISABLED }

    public int customImage;
    private ButtonLocation location = ButtonLocation.TOP_LEFT;

    public void setLocation(ButtonLocation location) { this.location = location; }
    public ButtonLocation getLocation() { return location; }
}
