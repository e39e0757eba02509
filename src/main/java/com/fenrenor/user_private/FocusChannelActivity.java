package com.fenrenor.user_private;

import com.fenrenor.common_ui.UTActivity;

/**
 * The channels the user follows; nothing in the app opens it yet.
 */
public class FocusChannelActivity extends UTActivity {
}
