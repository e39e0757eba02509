/*
 * Loads face images from the app's assets into at most two groups and lets callers find an item by
 * group and index or by its string key. On first use the constructor derives a version from the
 * configured website URL, and init picks a pair of asset directories for "8.7" or "9.0", parsing
 * each directory's face_configure.xml through loadConfigure. Each parsed item becomes a FaceItem
 * whose drawable is decoded at once, is appended to its group's list, and has its key mapped in
 * mfaceMap to a packed group/index int. Key lookups unpack that int, while index lookups are
 * bounds-checked through valid.
 */
package com.fenrenor.common_utils;

import android.graphics.drawable.Drawable;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class FaceMapLoader {
	/**
	 * Created by the first getInstance call, after which every caller shares this one loaded set
	 * of groups.
	 */
	private static FaceMapLoader sinstance = null;
	/**
	 * The outer index is the group ID packed into mfaceMap values; the inner index is the item's
	 * position in its configuration file, counting only accepted items.
	 */
	private ArrayList<ArrayList<FaceItem>> mfaceList;
	//value: groupID << 16 | index
	private HashMap<String, Integer> mfaceMap;
	private String mrootDir;
	private String mversion;
	/**
	 * Asset folder under which every group directory and image path is resolved, both for decoding
	 * and for the URLs built by getFaceFile.
	 */
	private static final String FACEDIR = "taodoll";
	private static final String CONFIGURE_NAME = "face_configure.xml";
	
	public static FaceMapLoader getInstance() {
		if(sinstance == null) {
			sinstance = new FaceMapLoader();
		}
		
		return sinstance;
	}
	
	public static class FaceItem {
		public Drawable drawable;
		public String key;
		public String file;
		public String face;
		/**
		 * file and face are paths relative to the taodoll folder; the drawable is decoded here
		 * from face, so each construction reads an asset and leaves drawable null if decoding
		 * fails.
		 */
		public FaceItem(String key, String file, String face) {
			drawable = FaceMapLoader.loadFace(face);
			this.key = key;
			this.file = file;
			this.face = face;
		}
	}
	/**
	 * GlobalConfigure's onCreate must have run first, since the website URL is read through its
	 * ConfigureService.
	 */
	private FaceMapLoader() {
		String url = GlobalConfigure.getInstance().getConfigureService().getWebsiteURL();
		mversion = Utils.pwVersion(url);
		// Asset URL prefix, used only to build the strings returned by getFaceFile.
		mrootDir = "file:///android_asset/";
		init();
	}
	
	private void init() {
		
		mfaceMap = new HashMap<String, Integer>();
		mfaceList = new ArrayList<ArrayList<FaceItem>>();
		// Without a known version, the map and the groups stay empty, so every lookup returns null.
		if(mversion == null) {
			return;
		}
		
		String groupDir1 = null, groupDir2 = null;
		if(mversion.equals("8.7")) {
			groupDir1 = "face_87_1";
			groupDir2 = "face_87_2";
		} else if(mversion.equals("9.0")) {
			groupDir1 = "face_90_1";
			groupDir2 = "face_90_2";
		} else {
			return;
		}
		
		ArrayList<FaceItem> faceList = new ArrayList<FaceItem>();
		int group = 0;
		// group only advances when the first directory loads, so if it fails the second directory
		// becomes group 0 and group IDs stay equal to positions in mfaceList; a failed group's
		// list is dropped.
		if(loadConfigure(groupDir1, group, faceList)) {
			mfaceList.add(faceList);
			group++;
		}
		faceList = new ArrayList<FaceItem>();
		if(loadConfigure(groupDir2, group, faceList)) {
			mfaceList.add(faceList);
		}
	}
	
	public int group() {
		return mfaceList.size();
	}
	
	public int size(int group) {
		int groupSize = mfaceList.size();
		// -1 marks an out-of-range group, which an empty group (0) would not.
		return (group < groupSize && group >= 0) ? mfaceList.get(group).size() : -1;
	}
	
	public FaceItem getFaceItem(int group, int index) {
		if(!valid(group, index)) {
			return null;
		}
		
		return mfaceList.get(group).get(index);
	}
	
	public Drawable getFace(int group, int index) {
		return !valid(group, index) ? null : mfaceList.get(group).get(index).drawable;
	}
	
	/**
	 * A key absent from mfaceMap yields null; a known key can also yield null when its image
	 * failed to decode.
	 */
	public Drawable getFace(String key) {
		Integer i = mfaceMap.get(key);
		Drawable res = null;
		if(i == null) {
			res = null;
		} else {
			int group = parseGroup(i);
			int index = parseIndex(i);
			res = mfaceList.get(group).get(index).drawable;
		}
		
		return res;
	}
	
	public String getFaceFile(String key) {
		Integer i = mfaceMap.get(key);
		String res = null;
		if(i == null) {
			res = null;
		} else {
			int group = parseGroup(i);
			int index = parseIndex(i);
			res = mrootDir + FACEDIR + "/" + mfaceList.get(group).get(index).file;
		}
		
		return res;
	}
	
	private int parseGroup(int i) {
		// The upper 16 bits hold the group: 65541 >>> 16 = 1.
		return (i >>> 16);
	}
	
	private int parseIndex(int i) {
		// The mask keeps the low 16 bits: 65541 & 65535 = 5, so 65541 means group 1, index 5.
		return (i & ((1 << 16) - 1));
	}
	
	private boolean valid(int group, int index) {
		boolean res = true;
		int groupSize = mfaceList.size();
		// The group bounds are tested before mfaceList.get(group) is evaluated, so
		// short-circuiting keeps a bad group from throwing here.
		if(group >= groupSize || group < 0 || index < 0 || index >= mfaceList.get(group).size()) {
			res = false;
		}

		return res;
	}
	
	/**
	 * face is relative to the taodoll folder; a null path or any failure to open or decode gives
	 * null.
	 */
	private static Drawable loadFace(final String face) {
		Drawable d = null;
		if(face != null) {
			try (InputStream is = GlobalConfigure.getInstance().getAssets().open(FACEDIR + "/" + face)) {
				d = Drawable.createFromStream(is, null);
			} catch (Exception e) {
			}
		}
		return d;
	}
	
	/**
	 * Reads taodoll/<groupdir>/face_configure.xml. It returns false if opening or parsing throws,
	 * and then drops this group's keys from mfaceMap; items added before the exception stay in
	 * faceList.
	 */
	private boolean loadConfigure(final String groupdir, int groupID, ArrayList<FaceItem> faceList) {
		String faceDir = FACEDIR + "/" + groupdir;
		boolean res = false;
		try (InputStream is = GlobalConfigure.getInstance().getAssets().open(faceDir + "/" + CONFIGURE_NAME)) {
			XmlPullParser pa = Xml.newPullParser();
			pa.setInput(is, "UTF-8");
			int eventType = pa.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String name = pa.getName();
					// Only item tags produce entries; all other tags and events are skipped.
					if(name.equals("item")) {
						// Attributes are read by position, so each item must list string, file and
						// face in that order; a name out of place leaves that field unset.
						String attr = pa.getAttributeName(0);
						String k = null;
						StringBuilder file = new StringBuilder(50);
						StringBuilder face = new StringBuilder(50);
						if(attr.equals("string")) {
							k = pa.getAttributeValue(0);
						}
						
						// The file path is prefixed with the group directory so it resolves under
						// taodoll.
						if(pa.getAttributeName(1).equals("file")) {
							file.append(groupdir).append("/").append(pa.getAttributeValue(1));
						}
						
						if(pa.getAttributeName(2).equals("face")) {
							String s = pa.getAttributeValue(2);
							// An empty face value means the item has no separate image.
							if(!s.isEmpty()) {
								face.append(groupdir).append("/").append(pa.getAttributeValue(2));
							}
						}
						
						// Items lacking a key or a file are skipped and take no index.
						if(k != null && file.length() > 0) {
							FaceItem fi;
							if(face.length() > 0) {
								fi = new FaceItem(k, file.toString(), face.toString());
							} else {
								// Without a face image the drawable is decoded from the file path
								// instead.
								fi = new FaceItem(k, file.toString(), file.toString());
							}
							faceList.add(fi);
							// The index is the item's position just after appending: the third
							// item of group 1 gives (1 << 16) + 2 = 65538. A repeated key
							// overwrites the earlier entry, so only the later item is found by
							// key, while the earlier one stays reachable by index.
							int i = (groupID << 16) + (faceList.size() - 1);
							mfaceMap.put(k, i);
						}
					}
					break;
				}
				
				eventType = pa.next();
			}
			// Reached only when the whole document parsed without throwing.
			res = true;
		} catch (Exception e) {
			for (Iterator<Integer> it = mfaceMap.values().iterator(); it.hasNext();) {
				if (parseGroup(it.next()) == groupID) {
					it.remove();
				}
			}
		}
		
		return res;
	}
}
