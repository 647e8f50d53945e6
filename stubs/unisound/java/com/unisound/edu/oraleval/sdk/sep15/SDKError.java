// Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15, a vendor SDK not
// served by any registry here): what went wrong.
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {

    public enum Category {
        Network, Server, Device
    }

    public final Category category;
    public final String message;

    public SDKError(Category category, String message) {
        this.category = category;
        this.message = message;
    }

    @Override
    public String toString() {
        return "SDKError{" + category + ": " + message + "}";
    }
}
