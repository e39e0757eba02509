package com.fenrenor.user_post;

import com.fenrenor.user_private.UserPrivateActivity;

/**
 * A post's H5 page ("html_file" with "html_args"), in the same page viewer as the user's pages.
 */
public class PostDetailActivity extends UserPrivateActivity {
}
