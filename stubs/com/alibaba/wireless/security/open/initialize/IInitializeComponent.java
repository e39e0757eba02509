// Plain stand-in for the outside Security Guard SDK.
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;
import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {
	/** 0 on success. */
	int initialize(Context context) throws SecException;
}
