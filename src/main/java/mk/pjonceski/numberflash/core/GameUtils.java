/*
 * Static helpers for a memorization game. Some build each round: symbol lists, a board of shuffled
 * slots, reading ranges, group sizes and flash timings. Some turn results into HTML, load fonts,
 * and format durations. The rest keep per-mode state in SharedPreferences under keys made from the
 * symbol kind name plus the difficulty name, such as "NUMBERSNORMAL". Those keys hold scores,
 * remaining lives and milliseconds, gate timestamps and "what's new" flags. A round usually goes
 * buildSymbols, then createSlots, then matchAnswers, which looks up the board through findSlot.
 */
package mk.pjonceski.numberflash.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.model.Slot;

public final class GameUtils {

    public enum SymbolKind {
        NUMBERS, LETTERS
    }

    public enum Difficulty {
        NORMAL, INSANE
    }

    public static Typeface getBadabbTypeface(Context context){

        //Get the used font
        return GameUtils.loadTypeface(context, "BADABB.ttf");

    }

    public static Typeface getLuckiestGuyTypeface(Context context){

        //Get the used font
        return GameUtils.loadTypeface(context, "LuckiestGuy.ttf");

    }

    public static Typeface getCrackedWideTypeface(Context context){

        //Get the used font
        return GameUtils.loadTypeface(context, "CrackedWide.ttf");

    }

    /**
     * Returns null when the asset is missing or cannot be parsed, so every caller of the three
     * font getters above must handle a null Typeface.
     */
    public static Typeface loadTypeface(Context context, String fontName){

        //
        //    private
        //

        Typeface tmp;

        //
        //    initialization area
        //

        tmp = null;

        //
        //    statements
        //

        try{

            tmp = Typeface.createFromAsset(context.getAssets(), fontName);

        }catch (Exception e){

            e.printStackTrace();
            tmp = null;

        }

        return tmp;

    }

    /**
     * NORMAL yields 3 for any key up to 13 (both checks give the same value) and 2 above that.
     * INSANE yields 4 for keys up to 4 and 2 otherwise; for example, key 5 on INSANE falls through
     * to 2.
     */
    public static int groupSizeFor(int key, Difficulty difficulty){

        //
        //    statements
        //

        switch (difficulty){

            case NORMAL:
                if(key <= 3)
                    return 3;
                if(key <= 13)
                    return 3;
                break;
            case INSANE:
            if(key <= 4)
                return 4;
            break;

        }

        return 2;

    }

    /**
     * Board size: 16 slots on INSANE and 12 otherwise. createSlots, shuffleIndices and
     * buildSymbols all read this, so changing it resizes the board everywhere.
     */
    public static int totalFor(Difficulty difficulty){

        //
        //    statements
        //

        switch (difficulty){

            case NORMAL: break;
            case INSANE: return 16;

        }

        return 12;

    }

    /**
     * Returns the text of the string resource "InfoVersion_<versionCode>" until
     * markVersionInfoShown has stored the matching flag; after that, or on any failure, it returns
     * "". A missing resource makes getIdentifier return 0, getString then throws, and the empty
     * catch turns that into "".
     */
    public static String getVersionInfo(Context context, SharedPreferences preferences){

        //
        //    private
        //

        int versionCode;

        //
        //    initialization area
        //

        versionCode = 0;

        //
        //    statements
        //

        try {

            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            if(!preferences.getBoolean("NewVersionInfo" + versionCode, false)){

                String stringId = "InfoVersion_" + versionCode;

                int id = context.getResources().getIdentifier(stringId, "string", context.getPackageName()) ;

                String version = context.getResources().getString(id);

                return version;

            }

        }catch (Exception ex){

        }

        return "";

    }

    /**
     * Stores the flag for the current versionCode, so later getVersionInfo calls return "". Call
     * it only after the text has been shown. A new versionCode gives a new key, so the text shows
     * again after an update.
     */
    public static void markVersionInfoShown(Context context, SharedPreferences preferences){

        //
        //    private
        //

        int versionCode;
        SharedPreferences.Editor editor;

        //
        //    initialization area
        //

        versionCode = 0;

        //
        //    statements
        //

        try{

            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            editor = preferences.edit();
            editor.putBoolean("NewVersionInfo" + versionCode, true);
            editor.apply();

        }catch (Exception e){}

    }

    /**
     * Each result is a fresh two-element array that the caller may modify. Worked values: NORMAL
     * gives {3,5} below level 5, {2,5} for levels 5 to 7 and {3,5} from 8 on. INSANE gives {6,8}
     * below 5, {2,5} at 5, {3,5} for 6 to 7, {4,6} for 8 to 11 and {6,8} from 12 on.
     */
    public static int[] getThresholds(int levelNum, Difficulty difficulty){

        //statements
        switch (difficulty){

            case NORMAL: return getNormalRanges(levelNum, difficulty);
            case INSANE: return getInsaneRanges(levelNum, difficulty);

        }

        return getNormalRanges(levelNum, difficulty);

    }

    /**
     * Both branches read indexes 0 and 1, so the SceneLoader result must hold at least two chunks.
     * The bonus view joins them into one blue span. The score view shows chunk 0 as the rank and
     * chunk 1 followed by "%" as the share of people beaten. The colour resources are inserted as
     * literal values of the font color attribute.
     */
    public static String buildResultHtml(Context context, int levelNum, boolean isScore){

        //
        //    private
        //

        StringBuilder stringBuilder;
        String[] arrayChunks;

        //
        //    statements
        //

        stringBuilder = new StringBuilder();

        //build the html here
        if(!isScore){

            arrayChunks = SceneLoader.getBonusInfo(context, levelNum);

        }else{

            arrayChunks = SceneLoader.getRoundInfo(context, levelNum);

        }

        //build the string here
        if(!isScore){
            stringBuilder.append("<div>");
            stringBuilder.append("<font color='");
            stringBuilder.append(context.getString(R.string.appGrecianBlue));
            stringBuilder.append("'>");
            stringBuilder.append(arrayChunks[0]);
            stringBuilder.append(arrayChunks[1]);
            stringBuilder.append("</font>");
            stringBuilder.append("</div>");
        }else{
            stringBuilder.append("<div>");
            stringBuilder.append("<font color='");
            stringBuilder.append(context.getString(R.string.appGrecianBlue));
            stringBuilder.append("'>");
            stringBuilder.append(context.getString(R.string.Str_Rank));
            stringBuilder.append(":");
            stringBuilder.append("&nbsp");
            stringBuilder.append("</font>");

            stringBuilder.append("<font color='");
            stringBuilder.append(context.getString(R.string.appCoral));
            stringBuilder.append("'>");
            stringBuilder.append(arrayChunks[0]);
            stringBuilder.append("&nbsp");
            stringBuilder.append("</font>");

            stringBuilder.append("<font color='");
            stringBuilder.append(context.getString(R.string.textColorBlack));
            stringBuilder.append("'>");
            stringBuilder.append("<br/>You are smarter than");
            stringBuilder.append("&nbsp");
            stringBuilder.append("</font>");

            stringBuilder.append("<font color='");
            stringBuilder.append(context.getString(R.string.appCoral));
            stringBuilder.append("'>");
            stringBuilder.append(arrayChunks[1]);
            stringBuilder.append("%");
            stringBuilder.append("</font>");

            stringBuilder.append("<font color='");
            stringBuilder.append(context.getString(R.string.textColorBlack));
            stringBuilder.append("'>");
            stringBuilder.append("&nbsp of the people");
            stringBuilder.append("</font>");
            stringBuilder.append("</div>");
        }

        //return the final String here
        return stringBuilder.toString();

    }

    private static int[] getNormalRanges(int levelNum, Difficulty difficulty){

        //
        //    private
        //

        int[] arrayRange;

        //
        //    initialization area
        //

        arrayRange = new int[] {3, 5};

        //
        //    statements
        //

        if(levelNum < 5)
            return arrayRange;

        if(levelNum == 5){

            arrayRange[0] = 2;
            arrayRange[1] = 5;
            return arrayRange;

        }

        // Levels 6 and 7 land here; level 8 and above skip this block and keep the {3,5} start
        // value.
        if(levelNum < 8){

            arrayRange[0] = 2;
            arrayRange[1] = 5;

        }

        return arrayRange;

    }

    private static int[] getInsaneRanges(int levelNum, Difficulty difficulty){

        //
        //    private
        //

        int[] arrayRange;

        //
        //    initialization area
        //

        arrayRange = new int[] {6, 8};

        //
        //    statements
        //

        if(levelNum < 5)
            return arrayRange;

        if(levelNum == 5){

            arrayRange[0] = 2;
            arrayRange[1] = 5;
            return arrayRange;

        }

        if(levelNum < 8){

            arrayRange[0] = 3;
            arrayRange[1] = 5;
            return arrayRange;

        }

        // Levels 8 to 11 get {4,6}; level 12 and above keep the {6,8} start value.
        if(levelNum < 12){

            arrayRange[0] = 4;
            arrayRange[1] = 6;

        }

        return arrayRange;

    }

    /**
     * Takes consecutive values from rangeStart and stops at the first of three limits: the end of
     * the range (inclusive), the pick count, or the board size. For example, with NUMBERS, range
     * 3..5 and pick 10, the result is "3","4","5". With NUMBERS, range 1..20 and pick 20 on
     * NORMAL, it stops at 12 entries. LETTERS casts each value to a char.
     */
    public static ArrayList<String> buildSymbols(int rangeStart, int rangeEnd, int pick, SymbolKind symbolKind, Difficulty difficulty){

        //private
        int numcounter;
        ArrayList<String> arrayList;

        //initialization area
        numcounter = 0;
        arrayList = new ArrayList<>();

        while ((rangeStart <= rangeEnd) && numcounter < pick && numcounter < GameUtils.totalFor(difficulty)){

            switch (symbolKind){

                case NUMBERS:
                    arrayList.add(String.valueOf(rangeStart));
                    break;
                case LETTERS:
                    arrayList.add(String.valueOf((char)rangeStart));
                    break;

            }

            numcounter++;
            rangeStart++;

        }

        //return
        return arrayList;

    }

    /**
     * Walks the answers from last to first, so the result is in reverse answer order. Answers with
     * no matching slot are dropped. Each kept entry is a new Slot with the answer as its value,
     * and its flags and position are copied from the first slot findSlot returns.
     */
    public static ArrayList<Slot> matchAnswers(ArrayList<String> answers, ArrayList<Slot> slotArrays){

        ArrayList<Slot> freshList = new ArrayList<>();

        for(int i = answers.size() - 1; i >= 0; i--){

            Slot tmpSlot = findSlot(String.valueOf(answers.get(i)), slotArrays);

            if (tmpSlot != null){

                Slot sItem = new Slot();
                sItem.value = answers.get(i);
                sItem.shown = tmpSlot.shown;
                sItem.missing = tmpSlot.missing;
                sItem.position = tmpSlot.position;
                sItem.answered = tmpSlot.answered;

                freshList.add(sItem);

            }

        }

        return freshList;

    }

    /**
     * Draws distinct board positions without replacement: each pick removes its position from the
     * free pool, so no two symbols share a position. There must be no more symbols than totalFor
     * positions; otherwise the pool empties and nextInt(0) throws IllegalArgumentException.
     */
    private static ArrayList<Integer> shuffleIndices(ArrayList<String> symbols, Difficulty difficulty){

        //private
        Random rand;
        ArrayList<Integer> positions;
        ArrayList<Integer> freePositions;

        //initialization area
        positions = new ArrayList<>();
        freePositions = new ArrayList<>();


        for (int i = 0; i < GameUtils.totalFor(difficulty); i += 1)
            freePositions.add(i);


        rand = new Random();
        for(int i = 0; i < symbols.size(); i++){

            // The i-th entry of positions is the board position of symbols.get(i); createSlots
            // depends on this parallel ordering.
            int randIndex = rand.nextInt(freePositions.size());
            positions.add(freePositions.get(randIndex));
            freePositions.remove(randIndex);

        }


        //return
        return positions;

    }

    /**
     * Produces exactly totalFor slots ordered by position 0..N-1. A position that received a
     * symbol holds that symbol. Every other position is marked missing and keeps a null value.
     */
    public static ArrayList<Slot> createSlots(ArrayList<String> symbols, Difficulty difficulty){

        //private
        int counter;
        Slot mSlot;

        //Array private
        ArrayList<Slot> slotArray;
        ArrayList<Integer> positions;

        //initialization area
        counter = 0;
        mSlot = null;

        //Array initialization area
        slotArray = new ArrayList<>();
        positions = GameUtils.shuffleIndices(symbols, difficulty);

        while (counter < GameUtils.totalFor(difficulty)){

            // indexOf maps a board position back to the symbol placed there. -1 means no symbol
            // was assigned to this position.
            int index = positions.indexOf(counter);

            mSlot = new Slot();
            if(index == -1) {
                mSlot.missing = true;
            }else {
                mSlot.value = symbols.get(index);
            }

            mSlot.position = counter;
            slotArray.add(mSlot);
            counter++;

        }

        //return
        return slotArray;

    }

    /**
     * Allows 250 ms per slot, with a floor of one second. For example, 12 slots give 3000 ms,
     * while 3 slots give 750 ms, which is raised to 1000 ms.
     */
    public static long totalTimeFor(ArrayList<Slot> slotArrays){

        //private
        long totalTime;

        //initialization area
        totalTime = (slotArrays.size() * 250);

        //return, at least one second
        return (totalTime < 1000L ? 1000L : totalTime);

    }

    /**
     * Returns a value from 400 to 499 ms: nextInt(100) gives 0 to 99, plus 250, plus the 150 of
     * extra time.
     */
    public static long randomDelayMillis(){

        //private
        Random rd = new Random();
        long delay;
        long extraTime;

        //initialization area
        extraTime = 150;

        //logic area
        delay = (rd.nextInt(100) + 250) + (extraTime);

        //return
        return delay;

    }

    /**
     * Linear search that returns the first slot whose value, turned into a string, equals the
     * given value, or null when none matches. When values repeat, the earliest slot in list order
     * wins.
     */
    public static Slot findSlot(String value, ArrayList<Slot> slotArrayList){

        //private
        Slot mSlot;
        int counter;

        //initialization area
        mSlot = null;
        counter = 0;

        while (counter < slotArrayList.size()){

            if(value.equals(String.valueOf(slotArrayList.get(counter).value))){

                mSlot = slotArrayList.get(counter);
                break;

            }

            counter++;

        }

        //return
        return mSlot;

    }


    /**
     * Mode key: symbol kind name followed by difficulty name. The lives, milliseconds and gate
     * keys below build the same prefix inline and add a suffix, so all of them stay separate per
     * mode.
     */
    private static String buildKey(Difficulty difficulty,SymbolKind symbolKind){
        return symbolKind.toString() + difficulty.toString();
    }

    public static void saveValue(int value, SharedPreferences sf, SymbolKind symbolKind, Difficulty difficulty){

        //statements
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt(buildKey(difficulty, symbolKind), value);
        editor.apply();

    }

    /**
     * Returns 0 when nothing has been saved yet for this mode.
     */
    public static int getSavedValue(SharedPreferences sf,  SymbolKind symbolKind, Difficulty difficulty){

        return sf.getInt(buildKey(difficulty, symbolKind), 0);

    }

    // 0 = no gate
        // 1 = quick preview
        // 2 = lives
        public enum GateType{
            NONE, QUICK_PREVIEW, LIVES
        }

        /**
         * Negative counts are stored as 0, so getRemLives never returns a negative value written
         * through this method. It also returns 0 when nothing is stored.
         */
        public static void saveRemLives(int remLives, SharedPreferences sf,  Difficulty difficulty, SymbolKind symbolKind){

            int mRemlives;

            if(remLives < 0){
                mRemlives = 0;
            }else{
                mRemlives = remLives;
            }

            SharedPreferences.Editor editor = sf.edit();
            editor.putInt(symbolKind.toString() + difficulty.toString() + "RemLives", mRemlives);
            editor.apply();

        }

        public static int getRemLives(SharedPreferences sf,  Difficulty difficulty, SymbolKind symbolKind){

            return sf.getInt(symbolKind.toString() + difficulty.toString()+ "RemLives", 0);

        }

        public static void saveRemMill(long remMill, SharedPreferences sf,  Difficulty difficulty, SymbolKind symbolKind){

            SharedPreferences.Editor editor = sf.edit();
            editor.putLong(symbolKind.toString() + difficulty.toString()+ "RemMill", remMill);
            editor.apply();

        }

        /**
         * Returns 0 when nothing is stored; getGateType treats values above 1000 as time left.
         */
        public static Long getRemMill(SharedPreferences sf,  Difficulty difficulty, SymbolKind symbolKind){

            return sf.getLong(symbolKind.toString() + difficulty.toString() + "RemMill", 0);

        }

        /**
         * Timestamps are System.currentTimeMillis values, which a reboot does not reset.
         * 28800000 ms is 8 h. For example, a gate stored 2 h ago leaves 21600000 ms.
         */
        public static Long getCooldownRemaining(SharedPreferences sf,  Difficulty difficulty, SymbolKind symbolKind){

            //private
            Long remaining;
            Long lastGateTime;

            //init
            remaining = 0L;
            lastGateTime = 0L;

            //load
            lastGateTime = sf.getLong(symbolKind.toString() + difficulty.toString()+ "LastTGR", -1);

            //logic, cooldown is 8 hours
            remaining = 28800000L - (System.currentTimeMillis() - lastGateTime);
            // When no gate was ever saved, the -1 default makes the elapsed time larger than the
            // cooldown, so the result clamps to 0 here.
            remaining = (remaining < 0 ? 0L : remaining);

            //return
            return remaining;

        }

        /**
         * Decides the gate in this order. If no gate was ever saved, it returns QUICK_PREVIEW.
         * Within 8 hours of the last saved gate, it returns NONE. Otherwise it returns LIVES when
         * more than 1000 ms remain, else it picks at random. The result depends on saveLastGate
         * having written the shared "LastTGR" key.
         */
        public static GateType getGateType(SharedPreferences sf, long remMill, Difficulty difficulty, SymbolKind symbolKind){

            //private
            GateType ret;
            Long lastGateTime;
            Long lastGatetimeQPreview;
            Long diffGateQPre;

            //init
            lastGateTime = 0L;
            lastGatetimeQPreview = 0L;
            diffGateQPre = 0L;
            ret = null;

            lastGateTime = sf.getLong(symbolKind.toString() + difficulty.toString() + "LastTGR", -1);

            if(lastGateTime == -1){

                //first time
                ret = GateType.QUICK_PREVIEW;

            }else{

                //check if we are cooling down (8 hours)
                if((System.currentTimeMillis() - lastGateTime) < 28800000L){

                    ret = GateType.NONE;

                }else{

                    if(remMill > 1000){

                        //return lives
                        ret = GateType.LIVES;

                    }else{

                        //check likelihood
                        Random generator = new Random();
                        // nextInt(6) gives 0 to 5. The three odd values choose QUICK_PREVIEW and
                        // the three even ones choose LIVES, so each has an even chance.
                        int randIntLoc = generator.nextInt(6);

                        if((randIntLoc == 1) || (randIntLoc == 3) || (randIntLoc == 5)){
                            ret = GateType.QUICK_PREVIEW;
                        }else{
                            ret = GateType.LIVES;
                        }

                        //check diff dates
                        lastGatetimeQPreview = getLastGateTime(sf, GateType.QUICK_PREVIEW, difficulty, symbolKind);
                        // Integer quotient of the stored quick-preview time over the last gate
                        // time. If no quick preview was ever saved, the -1 default gives 0 here,
                        // and the random choice stands.
                        diffGateQPre = (lastGatetimeQPreview / lastGateTime);


                        //return the diff dates results
                        if(diffGateQPre > 4)
                            ret = GateType.QUICK_PREVIEW;

                    }

                }

            }

            return ret;

        }

        /**
         * Writes the same timestamp twice. The shared key drives the cooldown in getGateType and
         * getCooldownRemaining, and the per-type key drives isGateFree and getLastGateTime. Saving
         * either type therefore restarts the cooldown for the whole mode.
         */
        public static void saveLastGate(GateType gateType, SharedPreferences sf,  Difficulty difficulty, SymbolKind symbolKind){

            SharedPreferences.Editor editor = sf.edit();
            long currentTime = System.currentTimeMillis();
            editor.putLong(symbolKind.toString() + difficulty.toString() + "LastTGR", currentTime);
            editor.putLong(symbolKind.toString() + difficulty.toString() + "LastTGR" + gateType.toString(), currentTime);
            editor.apply();

        }

        /**
         * True only while this gate type has never been saved for the mode; the -1 default marks
         * that case.
         */
        public static boolean isGateFree(SharedPreferences sf, GateType gateType, Difficulty difficulty, SymbolKind symbolKind){

            return sf.getLong(symbolKind.toString() + difficulty.toString() +"LastTGR"+ gateType.toString(), -1) == -1;

        }

        public static Long getLastGateTime(SharedPreferences sf, GateType gateType, Difficulty difficulty, SymbolKind symbolKind){

            return sf.getLong(symbolKind.toString() + difficulty.toString() + "LastTGR" + gateType.toString(), -1);

        }


    /**
     * Splits milliseconds into {hours, minutes, seconds}, taking away each larger unit before
     * converting the rest and dropping leftover milliseconds. For example, 3725000 ms gives {1, 2,
     * 5}. The num argument is not read.
     */
    public static long[] splitDuration(long remMill, int num){

        //private
        long[] remTs;
        long rem;
        long hours;
        long mins;
        long secs;

        //init
        remTs = new long[3];
        hours = TimeUnit.MILLISECONDS.toHours(remMill);

        rem = remMill - TimeUnit.HOURS.toMillis(hours);
        mins = TimeUnit.MILLISECONDS.toMinutes(rem);

        rem = rem - TimeUnit.MINUTES.toMillis(mins);
        secs = TimeUnit.MILLISECONDS.toSeconds(rem);

        remTs[0] = hours;
        remTs[1] = mins;
        remTs[2] = secs;

        return remTs;

    }

}
