package com.soldenor.mlplayer.utils;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The image pipeline's configuration: Java memory chunks and the Java image transcoder, as the
 * app ships without Fresco's native modules.
 */
public class ConfigConstants {

	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		return ImagePipelineConfig.newBuilder(context)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build();
	}
}
