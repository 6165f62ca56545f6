/*
 * Singleton that loads effect templates from the EffectData store and turns each template folder's
 * config.json into a registered custom filter. It also keeps name-to-id lookups and the loaded
 * template list. init must run first: it clears both, loads and registers every stored template,
 * and records each template's name with the id that loading set. It then adopts the template list
 * for color lookups. loadEffect can also be called on its own to register a template against a
 * specific VirtualVideoView, and the static applyEffectInfos drops entries with filter id -1
 * before handing them to a MediaObject.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.rd.net.JSONObjectEx;
import com.rd.vecore.RdVECore;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VisualCustomFilter;
import com.rd.lib.utils.FileUtils;
import com.rd.veuisdk.database.EffectData;
import com.rd.veuisdk.model.EffectTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效管理器类
 */

public class EffectManager {
	private final String tag = "EffectManager";

	/**
	 * Filled by putId and read by getId, getName and findId; 0 or null from those readers means
	 * the name or id was not found.
	 */
	private HashMap<String, Integer> nameToId = new HashMap<String, Integer>();

	/**
	 * 已加载的特效列表
	 */
	private List<EffectTemplate> models = new ArrayList<EffectTemplate>();

	/**
	 * Removes, in place from the caller's list, every entry whose filter id is -1, stepping i back
	 * after each removal because later entries shift down. setEffectInfos is called only when at
	 * least one entry remains.
	 */
	public static void applyEffectInfos(MediaObject my,
			ArrayList<EffectInfo> infos) {
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				EffectInfo info = infos.get(i);
				if (info.getFilterId() == -1) {
					infos.remove(info);
					i--;
				}
			}
			if (infos.size() > 0) {
				my.setEffectInfos(infos);
			}
		}
	}

	private EffectManager() {
	}

	private void clear() {
		nameToId.clear();
		models.clear();
	}

	/**
	 * 解析json配置，获取相应的参数，生成自定义特效
	 */
	public void init(Context context) {
		// Clearing first keeps a repeated init from mixing stale names with freshly registered
		// ids.
		clear();
		EffectData.getInstance().initialize(context);

		List<EffectTemplate> list = EffectData.getInstance().getAll();
		if (list != null && list.size() > 0) {
			EffectTemplate model;
			for (int i = 0, size = list.size(); i < size; i++) {
				model = list.get(i);
				loadEffect(context, model, null);
				// Must follow loadEffect, which sets the id stored here; a template whose folder
				// is missing keeps whatever id it already had.
				putId(model.getName(), model.getId());
			}
			// Stores the list returned by EffectData itself rather than a copy, so getValueById
			// scans these same template objects.
			setModels(list);
		}
	}

	/**
	 * SDK 自定义特效
	 * 
	 * @param model
	 *            特效数据(含特效文件夹路径)
	 * @param mVVideo
	 *            为null时通过RdVECore注册
	 */
	public void loadEffect(Context context, EffectTemplate model,
			VirtualVideoView mVVideo) {
		// /获取属性参数配置文件
		int id = -1;
		String path = model.getLocalPath();
		// For a missing folder, returns without touching the template or registering anything.
		if (!FileUtils.isExist(path)) {
			return;
		}
		File configFile = new File(path, "config.json");
		String json = FileUtils.readTxtFile(configFile.getAbsolutePath());
		try {
			// 初始化配置文件
			JSONObjectEx jsonObject = new JSONObjectEx(json);
			JSONArray jsonColor = jsonObject.optJSONArray("color");
			// Color is read only when the array has exactly four entries. Indexes 0 to 2 are RGB
			// in 0..255 and index 3 is alpha in 0..1, so [255, 0, 0, 0.5] gives argb(127, 255, 0,
			// 0).
			if (jsonColor != null && jsonColor.length() == 4) {
				model.setColor(parseColor(jsonColor));
			}
			String builtIn = jsonObject.optString("builtIn", "");
			// The illusion built-in takes a fixed id and skips shader setup and registration.
			if (builtIn.equals("illusion")) {
				model.setId(65557);
			} else {
				// 创建自定义特效对象
				VisualCustomFilter visualCuston = new VisualCustomFilter();
				// 片段着色器
				String fragShader = jsonObject.optString("fragShader");
				// fragShader names a file in the template folder and is replaced by that file's
				// text. An empty result leaves the filter without a custom fragment shader.
				if (!TextUtils.isEmpty(fragShader)) {
					File file = new File(path, fragShader);
					fragShader = FileUtils.readTxtFile(file
							.getAbsolutePath());
				}
				if (!TextUtils.isEmpty(fragShader)) {
					visualCuston.setFragmentShader(fragShader);
				}
				// 主纹理名称
				visualCuston.setTextureNames(new String[] { "inputImageTexture" });
				// uniformParams：随时间变化的 uniform 参数
				JSONArray uniformParams = jsonObject
						.optJSONArray("uniformParams");

				// A missing frameArray makes getJSONArray throw. The catch below then skips the
				// rest of this template, including registration.
				for (int i = 0; uniformParams != null && i < uniformParams.length(); i++) {
					JSONObject uniformItem = uniformParams.getJSONObject(i);
					UniformValue uniformValue[] = null;
					String paramName = uniformItem.optString("paramName");
					String type = uniformItem.optString("type");
					int repeatInt = uniformItem.optInt("repeat", 0);
					boolean repeat = repeatInt == 1;
					JSONArray frameArray = uniformItem.getJSONArray("frameArray");

					if (frameArray != null && frameArray.length() > 0) {
						// Frame 0 only opens the timeline. Each later frame yields one
						// UniformValue spanning from the previous frame's time (0 for the first)
						// to its own, in milliseconds. Frame times 0, 0.5 and 1 s give spans 0-500
						// and 500-1000, carrying the values of frames 1 and 2.
						uniformValue = new UniformValue[frameArray.length() - 1];
						int begin = 0;
						for (int index = 1; index < frameArray.length(); index++) {
							JSONObject object = frameArray.getJSONObject(index);
							JSONArray value = object.getJSONArray("value");
							double timeDouble = object.getDouble("time");
							int time = TimeUtils
									.secondsToMillis((float) timeDouble);
							// For types other than floatArray the slot stays null and begin is not
							// advanced.
							if ("floatArray".equals(type)) {
								float[] values = toFloatArray(value);
								if (values != null) {
									uniformValue[index - 1] = new UniformValue(
											begin, time, values);
								}
								begin = time;
							} else if ("Matrix4x4".equals(type)) {
								// Matrix4x4 类型未处理
							}
						}
						visualCuston.setUniform(paramName, uniformValue,
								repeat);
					}
				}

				// textureParams：额外引入的纹理资源
				JSONArray texturesArray = jsonObject
						.optJSONArray("textureParams");

				if (texturesArray != null && texturesArray.length() > 0) {
					// Only the first textureParams entry is used, and only when its source file
					// exists.
					JSONObject textureObject = texturesArray.getJSONObject(0);
					String paramName = textureObject.optString("paramName", "");
					String warpMode = textureObject.optString("warpMode", "");
					String source = textureObject.optString("source", "");
					File bitmapFile = new File(path, source);
					if (FileUtils.isExist(bitmapFile
							.getAbsolutePath())) {

						// Warp mode is matched case-insensitively; any other value, including an
						// empty one, falls back to Repeat.
						TextureResource.TextureWarpMode textureWarpMode = TextureResource.TextureWarpMode.Repeat;
						if ("ClampToEdge".toLowerCase().equals(
								warpMode.toLowerCase())) {
							textureWarpMode = TextureResource.TextureWarpMode.ClampToEdge;
						} else if ("MirroredRepeat".toLowerCase().equals(
								warpMode.toLowerCase())) {
							textureWarpMode = TextureResource.TextureWarpMode.MirroredRepeat;
						}
						// The main input texture comes first, followed by the extra bitmap texture
						// under its own uniform name.
						TextureResource[] textureResources = {
								new TextureResource("inputImageTexture"),
								new TextureResource(paramName, 2,
										bitmapFile.getAbsolutePath(),
										textureWarpMode) };
						visualCuston.setTextureResources(textureResources);
					}
				}
				// 注册自定义滤镜
				if (mVVideo != null) {
					// With a view, the filter is registered on that view; with null, RdVECore
					// registers it through the context.
					id = mVVideo.registerCustomFilter(visualCuston);
				} else {
					id = RdVECore.registerCustomFilter(context, visualCuston);
				}
				Log.d(tag, "path:" + path + ",id: " + id);
				// The id returned by registration becomes the template's id, which init then
				// stores under the template name.
				model.setId(id);
			}
		} catch (JSONException e) {
			// Malformed JSON stops loading here, so the template keeps its previous id. A color
			// parsed before the failure stays set.
			e.printStackTrace();
		}
	}

	/**
	 * 保存效果名与效果id的对应关系
	 * 
	 * @param name
	 *            效果名称
	 * @param id
	 *            效果id
	 */
	public void putId(String name, int id) {
		nameToId.put(name, id);
	}

	/**
	 * 根据效果名获取效果id
	 * 
	 * @param name
	 *            效果名称
	 * @return 效果id
	 */
	public int getId(String name) {
		// Unknown names map to 0, the same value findId returns.
		Integer id = nameToId.get(name);
		if (id == null) {
			return 0;
		} else {
			return id;
		}
	}

	/**
	 * 更新特效列表
	 * 
	 * @param list
	 */
	public synchronized void setModels(List<EffectTemplate> list) {
		// Keeps the given list by reference, so later changes to that list show up in
		// getValueById.
		models = list;
	}

	/**
	 * 根据效果id获取对应的颜色值
	 * 
	 * @param id
	 * @return 颜色值，未找到时为-0x10000
	 */
	public int getValueById(int id) {
		EffectTemplate model;
		// Linear scan in which the first template with a matching id wins; two templates sharing
		// an id both resolve to the earlier one's color.
		for (int i = 0, size = models.size(); i < size; i++) {
			model = models.get(i);
			if (model.getId() == id) {
				return model.getColor();
			}
		}
		return -0x10000;
	}

	/**
	 * 根据效果id获取效果名
	 * 
	 * @param id
	 *            效果id
	 * @return 效果名
	 */
	public String getName(int id) {
		String key = null;
		// Reverse lookup by scanning every entry; null means no match. If several names share the
		// id, the one returned follows HashMap iteration order.
		Set<Map.Entry<String, Integer>> entrys = nameToId.entrySet();
		if (entrys != null) {
			for (Map.Entry<String, Integer> entry : entrys) {
				if (entry.getValue() == id) {
					key = entry.getKey();
					break;
				}
			}
		}
		return key;
	}

	/**
	 * 根据效果名称获取效果id
	 * 
	 * @param name
	 *            效果名称
	 * @return 效果id
	 */
	public int findId(String name) {
		// Gives the same result as getId, but scans the entries instead of doing a hash lookup; 0
		// when the name is absent.
		int id = 0;
		Set<Map.Entry<String, Integer>> entrys = nameToId.entrySet();
		if (entrys != null) {
			for (Map.Entry<String, Integer> entry : entrys) {
				if (entry.getKey().equals(name)) {
					Integer value = entry.getValue();
					if (value != null) {
						id = value;
						break;
					}
				}
			}
		}
		return id;
	}

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile EffectManager instance;

	public static EffectManager getInstance() {
		if (instance == null) {
			synchronized (EffectManager.class) {
				if (instance == null) {
					instance = new EffectManager();
				}
			}
		}
		return instance;
	}

	private int parseColor(JSONArray mColor) {
		// Stays 0, fully transparent, when the array does not have four entries or a value is not
		// numeric.
		int color = 0x00000000;
		if (mColor != null && mColor.length() == 4) {
			try {
				color = Color.argb((int) (mColor.getDouble(3) * 255),
						(int) mColor.getDouble(0), (int) mColor.getDouble(1),
						(int) mColor.getDouble(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return color;
	}

	private float[] toFloatArray(JSONArray jsonArray) throws JSONException {
		// Returns null for a null array; a non-numeric element throws JSONException, which reaches
		// loadEffect's catch.
		float[] fs = null;
		if (jsonArray != null) {
			int length = jsonArray.length();
			fs = new float[length];
			for (int i = 0; i < length; i++) {
				fs[i] = (float) jsonArray.getDouble(i);
			}
		}

		return fs;
	}
}
