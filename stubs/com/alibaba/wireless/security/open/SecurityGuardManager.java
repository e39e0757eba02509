// Plain stand-in for the outside Security Guard SDK.
package com.alibaba.wireless.security.open;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;

public class SecurityGuardManager {
	/** There is no security component here, so initializing always fails with a non-zero code. */
	public static IInitializeComponent getInitializer() { return context -> 1; }
}
