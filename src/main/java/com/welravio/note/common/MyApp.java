/*
 * Application object shared by all screens. It holds the logged-in user and lazily built caches:
 * mood and weather maps from names to drawable ids, arrays derived from those maps, emoji lists by
 * type, and the four managers. Each cache is built on first access and then kept. onTerminate
 * calls destroy on every manager that was created.
 */
package com.welravio.note.common;

import android.app.Application;

import com.welravio.note.R;
import com.welravio.note.entity.Emoji;
import com.welravio.note.entity.User;
import com.welravio.note.manager.EmojiManager;
import com.welravio.note.manager.NoteBookManager;
import com.welravio.note.manager.OldNoteBookManager;
import com.welravio.note.manager.UserManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends Application {

    private Map<String, Integer> emojiMoodsMap;

    private String[] moodNames;
    private Integer[] moodIds;

    private String[] weatherNames;
    private Integer[] weatherIds;

    private EmojiManager emojiManager;
    private NoteBookManager noteBookManager;
    private OldNoteBookManager oldNoteBookManager;
    private UserManager userManager;

    private User user;
    private List<Emoji> emojiSmiles;
    private List<Emoji> emojiFlowers;
    private List<Emoji> emojiCars;
    private List<Emoji> emojiBells;
    private List<Emoji> emojiNumbers;
    private Map<String, Integer> weathersMap;

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    private void initData() {
    }

    /**
     * Each array entry is "name,drawableName". For example, "sun,ic_sun" maps "sun" to the id of
     * drawable ic_sun. getIdentifier returns 0 for an unknown drawable name. An entry without a
     * comma throws ArrayIndexOutOfBoundsException. A LinkedHashMap keeps the resource order, and a
     * duplicate name keeps its first position but takes the later id.
     */
    private Map<String, Integer> initImgNameIdMap(int resId) {
        Map<String, Integer> map = new LinkedHashMap<>();
        String[] listAll = getResources().getStringArray(resId);
        for (int i = 0; i < listAll.length; i++) {
            String temps[] = listAll[i].split(",");
            map.put(temps[0], getResources().getIdentifier(temps[1], "drawable", getPackageName()));
        }
        return map;
    }

    public User getLoginUser() {
        return user;
    }

    public void setLoginUser(User user) {
        this.user = user;
    }

    public Map<String, Integer> getMoodsMap() {
        if (emojiMoodsMap == null) {
            emojiMoodsMap = initImgNameIdMap(R.array.emoji_moods);
        }
        return emojiMoodsMap;
    }

    public Map<String, Integer> getWeathersMap() {
        if (weathersMap == null) {
            weathersMap = initImgNameIdMap(R.array.weathers);
        }
        return weathersMap;
    }

    public Integer getMoodIdByName(String moodName) {
        // Returns null for a name not in the mood array.
        return getMoodsMap().get(moodName);
    }

    public Integer getWeatherIdByName(String weatherName) {
        return getWeathersMap().get(weatherName);
    }

    /**
     * Built once from the map. Index i matches getMoodNames()[i], since both come from the same
     * ordered map.
     */
    public Integer[] getMoodIds() {
        if (moodIds == null) {
            moodIds = getMoodsMap().values().toArray(new Integer[0]);
        }
        return moodIds;
    }

    /**
     * Cached forever after the first call, so later changes to the map are not reflected.
     */
    public String[] getMoodNames() {
        if (moodNames == null) {
            moodNames = getMoodsMap().keySet().toArray(new String[0]);
        }
        return moodNames;
    }

    /**
     * The same index pairing with getWeatherNames holds here as for the mood arrays.
     */
    public Integer[] getWeatherIds() {
        if (weatherIds == null) {
            weatherIds = getWeathersMap().values().toArray(new Integer[0]);
        }
        return weatherIds;
    }

    public String[] getWeatherNames() {
        if (weatherNames == null) {
            weatherNames = getWeathersMap().keySet().toArray(new String[0]);
        }
        return weatherNames;
    }

    public EmojiManager getEmojiManager() {
        if (emojiManager == null) {
            emojiManager = new EmojiManager(this);
        }
        return emojiManager;
    }

    public NoteBookManager getNoteBookManager() {
        if (noteBookManager == null) {
            noteBookManager = new NoteBookManager(this);
        }
        return noteBookManager;
    }

    public OldNoteBookManager getOldNoteBookManager() {
        if (oldNoteBookManager == null) {
            oldNoteBookManager = new OldNoteBookManager(this);
        }
        return oldNoteBookManager;
    }

    public UserManager getUserManager() {
        if(userManager == null){
            userManager = new UserManager(this);
        }
        return userManager;
    }

    @Override
    public void onTerminate() {
        if (userManager != null) {
            userManager.destroy();
            userManager = null;
        }

        if (noteBookManager != null) {
            noteBookManager.destroy();
            noteBookManager = null;
        }

        if (emojiManager != null) {
            emojiManager.destroy();
            emojiManager = null;
        }

        if (oldNoteBookManager != null) {
            oldNoteBookManager.destroy();
            oldNoteBookManager = null;
        }
        super.onTerminate();
    }

    /**
     * The query result for each type is cached after the first call. The four getters below do the
     * same with their own type strings.
     */
    public List<Emoji> getEmojiSmiles() {
        if (emojiSmiles == null) {
            emojiSmiles = getEmojiManager().findEmojisByType("smiles");
        }
        return emojiSmiles;
    }

    public List<Emoji> getEmojiFlowers() {
        if (emojiFlowers == null) {
            emojiFlowers = getEmojiManager().findEmojisByType("flowers");
        }
        return emojiFlowers;
    }

    public List<Emoji> getEmojiCars() {
        if (emojiCars == null) {
            emojiCars = getEmojiManager().findEmojisByType("cars");
        }
        return emojiCars;
    }

    public List<Emoji> getEmojiBells() {
        if (emojiBells == null) {
            emojiBells = getEmojiManager().findEmojisByType("bells");
        }
        return emojiBells;
    }

    public List<Emoji> getEmojiNumbers() {
        if (emojiNumbers == null) {
            emojiNumbers = getEmojiManager().findEmojisByType("numbers");
        }
        return emojiNumbers;
    }
}
