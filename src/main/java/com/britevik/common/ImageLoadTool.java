/*
 * Holds one shared set of Universal Image Loader display options, built once when the class is
 * first used and read by callers of the loader.
 */
package com.britevik.common;

import com.britevik.fmd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadTool {
    /** The avatar: the default head when there is no picture or it fails to load. */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.icon_head).showImageOnFail(R.mipmap.icon_head).build();
}
