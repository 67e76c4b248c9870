/*
 * Singleton that loads guide nodes in the background and finds them by node name. findGuide and
 * getGuides see nothing until the load callback or setGuides fills the list.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.tortenor.metadata.ConfigNode;

import java.util.List;

public final class GuideMetadata {

	private volatile List<ConfigNode> guides;

	private static GuideMetadata instance;

	private GuideMetadata(Context context) {
		new MetadataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new MetadataLoadTask.Params(context, MetadataLoadTask.MetadataSource.GUIDES, new MetadataLoadTask.Callback() {
					@Override
					public void onMetadataLoaded(List<ConfigNode> metadata) {
						// Runs on the loader's callback, and the volatile field makes the list
						// visible to callers on other threads.
						guides = metadata;
					}
				}));
	}

	public static GuideMetadata getInstance(Context context) {
		synchronized (GuideMetadata.class) {
			if (instance == null) {
				instance = new GuideMetadata(context.getApplicationContext());
			}
		}
		return instance;
	}

	public ConfigNode findGuide(String name) {
		if (guides == null) {
			return null;
		}
		for (ConfigNode guide : guides) {
			// The first node whose name equals the argument wins, and null means no node matched.
			if (guide.getName().equals(name)) {
				return guide;
			}
		}
		return null;
	}

	public List<ConfigNode> getGuides() {
		return guides;
	}

	public void setGuides(List<ConfigNode> guides) {
		this.guides = guides;
	}
}
