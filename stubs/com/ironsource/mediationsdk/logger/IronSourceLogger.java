// Stand-in for the mediation host's logger: only the tags the adapter logs under.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    /**
     * ironSource defines more tags.
     */
    public enum IronSourceTag { ADAPTER_API, INTERNAL }
}
