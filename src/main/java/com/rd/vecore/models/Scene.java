/*
 * Groups media objects into one scene, with an optional transition, optional AE fragment
 * timelines, a permutation mode, a combination aspect ratio and a tag. In the default linear mode
 * the media durations add up. In combination mode each object keeps its own timeline position, the
 * scene duration takes the latest end, and backgrounds are hidden. Filter calls fan out to every
 * media object, while getFilterList reads back only the first object's list. Parcelling writes a
 * header, version, aspect ratio and tag, then the media, transition and mode; the reader rewinds
 * when the header is absent.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.internal.FragmentInfoImpl;
import com.rd.vecore.models.internal.FragmentTimeLine;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.SceneModal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scene implements VisualFilterInterface, SceneModal, Parcelable {
    /**
     * Non-null after construction; the Parcel constructor replaces a null list with an empty one.
     */
    private List<MediaObject> mediaObjects = new ArrayList<>();
    private Transition transition;
    /**
     * Switched to COMBINATION_MODE by setDisAspectRatio as well as by setPermutationMode.
     */
    private PermutationMode permutationMode = PermutationMode.LINEAR_MODE;
    private float disAspectRatio = 1;
    private Object tag;
    /**
     * Created on the first addAEFragment call, so getAllAEFragmentList returns null until then.
     */
    private List<FragmentTimeLine> aeFragments;

    public Scene() {
    }

    public Scene(String path) throws InvalidArgumentException {
        addMedia(path);
    }

    /**
     * 增加视频模板文件
     *
     * @param aeFragment AE片段 {@link AEFragmentInfo}
     */
    public void addAEFragment(AEFragmentInfo aeFragment) {
        // Both times are zero, so the fragment gets a start of 0 and a length of 0.
        addAEFragment(aeFragment, 0, 0);
    }

    /**
     * 增加视频模板文件
     *
     * @param aeFragment AE片段 {@link AEFragmentInfo}
     * @param startTime  开始时间
     * @param endTime    结束时间
     */
    public void addAEFragment(AEFragmentInfo aeFragment, float startTime, float endTime) {
        if (aeFragments == null) {
            aeFragments = new ArrayList<>();
        }
        // Stores a start and a length, not an end: start 2 and end 5 give a length of 3. The
        // argument must be a FragmentInfoImpl, or the cast throws ClassCastException.
        aeFragments.add(new FragmentTimeLine((FragmentInfoImpl) aeFragment, startTime, endTime - startTime, false));
    }

    /**
     * 增加素材
     *
     * @param path 素材路径
     * @return 新建的素材
     * @throws InvalidArgumentException
     */
    public MediaObject addMedia(String path) throws InvalidArgumentException {
        MediaObject mediaObject = new MediaObject(path);
        mediaObjects.add(mediaObject);
        // In combination mode the new object, and each earlier one again, has its background
        // hidden, matching what setPermutationMode does at switch time.
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject mediaObject1 : mediaObjects) {
                mediaObject1.setBackgroundVisiable(false);
            }
        }
        return mediaObject;
    }

    /**
     * Unlike addMedia(String), this overload adds the object as given and does not touch its
     * background.
     */
    public void addMedia(MediaObject mediaObject) {
        mediaObjects.add(mediaObject);
    }

    @Override
    public void changeFilter(int type, float... params) {
        for (int i = 0, count = mediaObjects.size(); i < count; i++) {
            mediaObjects.get(i).changeFilter(type, params);
        }
    }

    @Override
    public void changeFilter(VisualFilterConfig vfc) {
        if (mediaObjects != null) {
            for (int i = 0, count = mediaObjects.size(); i < count; i++) {
                mediaObjects.get(i).changeFilter(vfc);
            }
        }
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> vfcs) {
        for (int i = 0, count = mediaObjects.size(); i < count; i++) {
            mediaObjects.get(i).changeFilterList(vfcs);
        }
    }

    /**
     * 获取AE片段列表
     *
     * @return AE片段列表
     */
    public List<FragmentTimeLine> getAllAEFragmentList() {
        return aeFragments;
    }

    /**
     * <strong>如果为多切片拼接，如果使用不同切片的同一个文件，返回的数组中会有重复。</strong>
     *
     * @return 素材列表
     */
    public List<MediaObject> getAllMedia() {
        return mediaObjects;
    }

    /**
     * 获取宽高比<br>
     * <ul>
     * <li>如果为组合模式，返回组合场景宽高比</li>
     * <li>如果仅有一个素材，返回素材宽高比</li>
     * <li>如果有多个素材，返回输出尺寸宽高比</li>
     * </ul>
     *
     * @param defaultRatio 默认宽高比
     * @return 宽高比
     */
    @Override
    public float getDisAspectRatio(float defaultRatio) {
        // Combination mode returns the stored ratio whatever the media are.
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            return disAspectRatio;
        }
        if (mediaObjects != null) {
            if (mediaObjects.size() == 1) {
                return mediaObjects.get(0).getDisAspectRatio(defaultRatio);
            } else if (mediaObjects.size() > 1) {
                // With several objects the ratio comes from EnhanceVideoEditor on a copy of the
                // list, with the default ratio and 640 passed in. An empty list falls through and
                // returns the default.
                defaultRatio = EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<>(mediaObjects),
                        null, defaultRatio, 640, false, false);
            }
        }
        return defaultRatio;
    }

    /**
     * 获取组合场景宽高比，默认为1
     *
     * @return 宽高比
     */
    public float getDisAspectRatioByCombination() {
        return disAspectRatio;
    }

    /**
     * 获取场景时长
     *
     * @return 场景时长
     */
    public float getDuration() {
        if (mediaObjects != null && mediaObjects.size() != 0) {
            float duration = 0;
            // For example, objects ending on the timeline at 3 and 5 give 5. An object whose
            // timelineTo is 0 contributes its own duration instead.
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                for (MediaObject mediaObject : mediaObjects) {
                    float timelineTo = mediaObject.getTimelineTo();
                    if (timelineTo == 0) {
                        timelineTo = mediaObject.getDuration();
                    }
                    duration = Math.max(duration, timelineTo);
                }
            } else {
                for (MediaObject mediaObject : mediaObjects) {
                    // Negative durations count as zero: durations 2, -1 and 3 sum to 5.
                    duration += Math.max(0, mediaObject.getDuration());
                }
            }
            return duration;
        }
        return 0;
    }

    /**
     * 获取滤镜列表
     *
     * @return 第一个素材的滤镜列表
     * @see #changeFilter(int, float...)
     */
    @Override
    public List<VisualFilterConfig> getFilterList() {
        if (mediaObjects != null && mediaObjects.size() > 0) {
            return mediaObjects.get(0).getFilterList();
        }
        return null;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    /**
     * 获取标记对象
     *
     * @return 返回标记对象
     * @see #setTag(Object)
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 获取该片段在时间线上的实际时长
     *
     * @return 时间线上的时长
     */
    public float getTimeLineDuation() {
        if (mediaObjects == null || mediaObjects.size() == 0)
            return 0;
        float duration = 0;
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject mediaObject : mediaObjects) {
                // Unlike getDuration, each object contributes the larger of its timelineTo and its
                // duration. So an object placed to end at 3 but lasting 4 counts as 4.
                duration = Math.max(duration, Math.max(mediaObject.getTimelineTo(), mediaObject.getDuration()));
            }
        } else {
            for (MediaObject mediaObject : mediaObjects) {
                duration += Math.max(0, mediaObject.getDuration());
            }
        }
        return duration;
    }

    public Transition getTransition() {
        return transition;
    }

    /**
     * 是否有多个素材
     *
     * @return 多于一个素材时返回true
     */
    public boolean isMultiMediaObjects() {
        return (mediaObjects != null && mediaObjects.size() > 1);
    }

    /**
     * 设置组合时宽高比，将permutationMode设置为{@link PermutationMode#COMBINATION_MODE}<br>
     *
     * @param disAspectRatio 宽高比。范围在[0.1,2]之间
     */
    public void setDisAspectRatio(float disAspectRatio) {
        // Clamped to [0.1, 2]: 3 becomes 2, and 0.05 becomes 0.1.
        this.disAspectRatio = Math.max(0.1f, Math.min(disAspectRatio, 2f));
        permutationMode = PermutationMode.COMBINATION_MODE;
    }

    /**
     * 设置拼接模式
     *
     * @param permutationMode 排列模式，其中{@link PermutationMode#COMBINATION_MODE}为考虑Mediaobject在时间线的起始时间、终止时间,并取消背景
     */
    public void setPermutationMode(PermutationMode permutationMode) {
        this.permutationMode = permutationMode;
        // Only the objects present now are changed; addMedia(String) hides the background of
        // objects added later.
        if (this.permutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject mediaObject : mediaObjects) {
                mediaObject.setBackgroundVisiable(false);
            }
        }
    }

    /**
     * 设置标记对象<br>
     * 提供给为每个场景设置一个对象，方便业务处理。
     *
     * @param tag 标记对象
     * @see #getTag()
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Transition setTransition(TransitionType type, String grayAlphaPath) {
        // An existing Transition is reused, so its title and duration stay, and any caller holding
        // it sees the new type and path.
        if (transition == null)
            transition = new Transition(type, grayAlphaPath);
        else {
            transition.setType(type);
            transition.setGrayAlphaPath(grayAlphaPath);
        }

        return transition;
    }

    /**
     * 设置转场，包含转场类型
     *
     * @param transition {@link Transition}
     */
    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("190105SceneObj");
        int version = 1;
        dest.writeInt(version);
        dest.writeFloat(disAspectRatio);
        // Uses the same tag-kind markers as EffectInfo: Parcelable is tried first, then
        // Serializable, and otherwise no tag is written.
        if (tag instanceof Parcelable) {
            Parcelable parcelable = (Parcelable) tag;
            dest.writeInt(-200); //我们约定，-200是代表这里写Parcelable的.
            dest.writeParcelable(parcelable, flags);
        } else if (tag instanceof Serializable) {
            Serializable serializable = (Serializable) tag;
            dest.writeInt(-201);//我们约定，-201是代表这里写Serializable的
            dest.writeSerializable(serializable);
        } else {
            dest.writeInt(-202);//我们约定，-202是代表这里没有写Tag
        }


        // The media list follows the header block, so a parcel written without the header must
        // begin here for the reader's rewind to line up.
        dest.writeTypedList(mediaObjects);
        dest.writeParcelable(transition, flags);
        dest.writeInt(permutationMode == null ? -1 : permutationMode.ordinal());
    }

    protected Scene(Parcel in) {

        String headFlag = "190105SceneObj";
        // Saved so that a parcel which does not start with the header string can be rewound before
        // the media list is read.
        int Flag = in.dataPosition();
        if (headFlag.equals(in.readString())) {
            int version = in.readInt();
            disAspectRatio = in.readFloat();
            int type = in.readInt();
            switch (type) {
                case -200: //Parcelable类型
                    tag = in.readParcelable(getClass().getClassLoader());
                    break;
                case -201: //Serializable类型
                    tag = in.readSerializable();
                    break;
                case -202: //其它
                    tag = null;
                    //NOTE 这里不支持其余类型
                    break;
            }
        } else {
            in.setDataPosition(Flag);//重置回原来位置
        }

        mediaObjects = in.createTypedArrayList(MediaObject.CREATOR);
        if (mediaObjects == null)
            mediaObjects = new ArrayList<>();
        transition = in.readParcelable(Transition.class.getClassLoader());
        int PERMUATIONMODE = in.readInt();
        // -1 decodes to null, so a parcelled null mode stays null.
        permutationMode = PERMUATIONMODE == -1 ? null : PermutationMode.values()[PERMUATIONMODE];
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
