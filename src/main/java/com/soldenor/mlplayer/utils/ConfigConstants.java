package com.soldenor.mlplayer.utils;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The image pipeline's configuration.
 */
public class ConfigConstants {

	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		return ImagePipelineConfig.newBuilder(context)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build();
	}
}
