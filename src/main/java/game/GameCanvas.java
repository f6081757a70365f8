package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.ibomber.Mid;

public final class GameCanvas extends Canvas {
    public static TileMap currentLevel = null;
    public static MissionList missions = null;
    public static MapData tileMap = null;
    public static Tank tank = null;
    public static Sheet[] unitImages = null;
    public static Sheet[] bomberImages = null;
    public static Sheet medalImages = null;
    public static Sheet powerUpImages = null;
    public static Sheet buildingImages = null;
    public static Sheet hudImages = null;
    public static Sheet crosshairImages = null;
    public static Sheet checkboxImages = null;
    public static Sheet fxImages = null;
    public static Sheet tankImages = null;
    public static int briefingPage = 0;
    public static Sprite[] sprites = new Sprite[150];
    public static int lastActiveSprite = 0;
    public static Dialog dialog = null;
    public static Dialog pendingDialog = null;
    public static Dialog topDialog = null;
    // Key sequences tracked by trackKeySequence; a completed sequence sets its keyDone flag.
    public static final char[][] keySequences = {{'1', '1', '1'}, {'3', '3', '3'}, {'7', '7', '7'}};
    public static final int keySequenceCount = keySequences.length;
    public static byte pendingKeyRow = -1;
    public static byte pendingKeyCol = 0;
    public static boolean[] keyDone = new boolean[keySequenceCount];
    public static byte state = -1;
    public static byte nextState = -1;
    public static byte screenId = 0;
    public static boolean firstRun = false;
    public static byte battleState = 0;
    public static byte savedBattleState = -1;
    public static long lastInputTime = 0L;
    private int[] ringSizes = new int[2];
    private int[] outerRingSizes = new int[2];
    public static int ringColor = 0xff00ff00;
    public static int[][] glowPixels = new int[2][];
    public static int[] screenBuffer;
    public static Image logoImage;
    public static int logoX;
    public static int logoY;
    public static int logoHeight;
    public static int logoWidth;
    public static int halfWidth;
    public static int halfHeight;
    public static long ringStartTime;
    public static int phase = 0;
    public static int ringColorBase = 0xff000000;
    public static int ringColorAlt = 0xff95ed03;
    public static String[] strings;
    public static int missionIndex = 0;
    public static int maxMission = 0;
    public static boolean briefingSeen = false;
    public static int score = 0;
    public static int kills = 0;
    public static int accuracy = 0;
    public static int misses = 0;
    public static int hits = 0;
    public static long playTimeMs = 0L;
    public static long lastTickTime = 0L;
    public static final int[] upgradeCosts = {50, 75, 100, 50, 75, 100, 50, 75, 100, 25};
    public static int[] timeBonus = {500, 300, 150, 0};
    public static int[] accuracyBonus = {500, 300, 150, 0};
    public static int[] statTotals = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[][] medalStats = {{0, 0, 20, 9}, {0, 0, 1, 13}, {0, 0, 200, 5}, {0, 0, 15, 1}, {0, 0, 10, 2},
            {0, 0, 50, 10}, {0, 0, 50, 6}, {0, 0, 8, 14}, {0, 0, 5000, 11}, {0, 0, 10, 7}, {0, 0, 50, 3}, {0, 0, 8, 15}};
    public static byte lastSoundId = -1;
    public static byte menuMusic;
    public static byte gameMusic;
    public static boolean[] musicQueued = new boolean[2];
    public static Image[] missionImages = null;
    public static Image sel;
    public static Image background;
    public static final String[] fontNames = {"bigfont", "smallfont", "dial_numbers"};
    public static int fontStat = 1;
    public static int fontMain = 0;
    public static int fontMenu = 0;
    public static int fontValue = 1;
    public static int fontUnused = 0;
    public static int fontText = 1;
    public static int fontDigits = 2;
    public static BitmapFont[] fonts = null;
    public static int[][] hiScores = null;
    public static Keypad keypad = new Keypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static boolean inputEnabled = true;
    public static int[] actionOrder = {0, 0, 0, 0, 0};
    private boolean resourcesLoaded;
    public static byte hintBits = 0;
    public static boolean hintLeft;
    public static boolean hintRight;
    public static short[] screenTextIds = {0, 5, 7, 6, 14, 8, 4, 19, 33, 90, 116, 91, 101, 59};
    public static short[][] screenStringIds = {{4, 5, 90, 9, 14, 17}, {6, 7, 88}, Mid.languageIds, {23, 24},
            {15, 16, 116}, new short[0], new short[0], {20, 59, 6, 21}, new short[0], {8, 91, 101}, new short[0],
            new short[0], new short[0]};
    public static short[] currentStringIds;
    // Menu history: per slot the screen id, hint bits, selected row and saved list value.
    public static byte[] saveBuffer = new byte[40];
    public static int saveSlot = -1;
    public static Image splashBackground = null;
    public static int[] listBounds = new int[4];
    public static int progressValue = 0;
    public static int progressMax = 0;
    public static boolean loading = false;
    public static byte[] savedData = null;
    public static int[][] recordData = null;
    public static final String[] saveNames = {"hs189", "gd189", "st189"};
    public static int hideCount = 0;
    public static int showCount = 0;
    public boolean canDraw;
    public static long gameTime = 0L;
    public static long inputGate = 0L;
    public static long completeTime = 0L;
    public static long completeDuration = 3000L;
    public static boolean pendingMessage = false;
    private static Player player;
    public static boolean debugOverlay = false;
    public static boolean debugTiles = false;
    public static boolean exitRequested = false;
    public static boolean running = false;
    public static boolean needsRepaint = false;
    public static boolean inProcess = false;
    public static long totalElapsed = 0L;
    public static long lastFrameClock;
    public static int frameAccumulator;

    public static void countMedal(int medal) {
        if (medal == 11 && state == 5) {
            medalStats[medal][0] = -1;
            saveRecord(1);
            return;
        }
        if (medalStats[medal][0] == 0) {
            int step = medal == 8 ? score : 1;
            medalStats[medal][1] = Math.min(medalStats[medal][1] + step, medalStats[medal][2]);
            if (medalStats[medal][1] == medalStats[medal][2]) {
                medalStats[medal][0] = 1;
            }
        }
    }

    public GameCanvas() {
        this.canDraw = false;
        this.setFullScreen(true);
        clearActionOrder();
        setNextState((byte) 0);
        applyPendingState();
    }

    private void setFullScreen(boolean fullScreen) {
        super.setFullScreenMode(fullScreen);
    }

    private static void trackKeySequence(char key) {
        if (pendingKeyRow != -1 && key == keySequences[pendingKeyRow][pendingKeyCol]) {
            if (pendingKeyRow != -1) {
                ++pendingKeyCol;
                if (pendingKeyCol == keySequences[pendingKeyRow].length) {
                    keyDone[pendingKeyRow] = true;
                    pendingKeyRow = -1;
                }
            }
            return;
        }
        pendingKeyRow = -1;
        for (byte row = 0; row < keySequenceCount; ++row) {
            if (key == keySequences[row][0]) {
                pendingKeyRow = row;
                pendingKeyCol = 1;
            }
        }
    }

    public static final void clearActionOrder() {
        for (int i = 0; i < actionOrder.length; ++i) {
            actionOrder[i] = 0;
        }
    }

    // Marks the action as most recent and ages the others.
    private static void pushAction(byte action) {
        for (int i = 0; i < actionOrder.length; ++i) {
            if (actionOrder[i] > 0) {
                ++actionOrder[i];
            }
        }
        actionOrder[action] = 1;
    }

    private static void popAction(byte action) {
        int order = actionOrder[action];
        actionOrder[action] = 0;
        for (int i = 0; i < actionOrder.length; ++i) {
            if (actionOrder[i] > order) {
                --actionOrder[i];
            }
        }
    }

    private void updateProgress() {
        if (loading) {
            ++progressValue;
            this.repaint();
            this.serviceRepaints();
        }
    }

    private static void loadSplash() {
        loading = true;
        progressMax = 2;
        progressValue = 0;
        logoImage = Resources.image("zed.png");
        logoHeight = logoImage.getHeight();
        logoWidth = logoImage.getWidth();
        halfWidth = logoWidth >> 1;
        halfHeight = logoHeight >> 1;
        logoX = 88 - (logoWidth >> 1);
        logoY = 110 - (logoHeight >> 1);
        loading = false;
    }

    private static void unloadSplash() {
        logoImage = null;
    }

    private void loadMissionImages() {
        if (resourcesLoaded) {
            return;
        }
        loading = true;
        progressMax = 5;
        progressMax += 9;
        progressValue = 0;
        this.updateProgress();
        missionImages = new Image[9];
        for (int i = 0; i < 8; ++i) {
            missionImages[i] = Resources.image(new StringBuffer().append("mission").append(i).append(".png")
                    .toString());
            this.updateProgress();
        }
        missionImages[8] = Resources.image("mission_blocked.png");
        this.updateProgress();
        medalImages = new Sheet(Resources.get().readBytes("medals", false), 0, 1, true);
        this.updateProgress();
        sel = Resources.image("sel.png");
        this.updateProgress();
        if (background == null) {
            background = Resources.image("mbg.png");
        }
        this.updateProgress();
        powerUpImages = new Sheet(Resources.get().readBytes("power_ups", false), 0, 1, true);
        this.updateProgress();
        resourcesLoaded = true;
        loading = false;
    }

    private void unloadMissionImages() {
        if (resourcesLoaded) {
            missionImages = null;
            medalImages = null;
            System.gc();
            resourcesLoaded = false;
        }
    }

    private void loadFonts() {
        fonts = new BitmapFont[3];
        for (int i = 0; i < fonts.length; ++i) {
            fonts[i] = new BitmapFont(Resources.get().readBytes(fontNames[i], false), 0);
            this.updateProgress();
        }
    }

    private void loadLevel() {
        loading = true;
        progressMax = 8 + HudLayout.unitNames.length + HudLayout.bomberNames.length;
        progressValue = 0;
        this.updateProgress();
        tileMap = new MapData((byte) 2, (byte) 1);
        tileMap.loadMap("map", missionIndex);
        this.updateProgress();
        tileMap.loadTileset(0, "tileset.png");
        this.updateProgress();
        if (currentLevel == null) {
            currentLevel = new TileMap();
        }
        currentLevel.render();
        this.updateProgress();
        unitImages = new Sheet[HudLayout.unitNames.length];
        for (int i = 0; i < unitImages.length; ++i) {
            if (HudLayout.unitNames[i] != null) {
                unitImages[i] = new Sheet(Resources.get().readBytes(HudLayout.unitNames[i], false), 0, 1, true);
            }
            this.updateProgress();
        }
        bomberImages = new Sheet[HudLayout.bomberNames.length];
        for (int i = 0; i < bomberImages.length; ++i) {
            bomberImages[i] = new Sheet(Resources.get().readBytes(HudLayout.bomberNames[i], false), 0, 1, true);
            this.updateProgress();
        }
        if (background == null) {
            background = Resources.image("mbg.png");
        }
        buildingImages = new Sheet(Resources.get().readBytes("buildings", false), 0, 1, true);
        this.updateProgress();
        checkboxImages = new Sheet(Resources.get().readBytes("checkbox", false), 0, 1, true);
        this.updateProgress();
        fxImages = new Sheet(Resources.get().readBytes("fx", false), 0, 1, true);
        this.updateProgress();
        crosshairImages = new Sheet(Resources.get().readBytes("crosshair", false), 0, 1, true);
        this.updateProgress();
        tankImages = new Sheet(Resources.get().readBytes("tank", false), 0, 1, true);
        loading = false;
    }

    private static void unloadLevel() {
        tileMap = null;
        for (int i = 0; i < unitImages.length; ++i) {
            unitImages[i] = null;
        }
        unitImages = null;
        for (int i = 0; i < bomberImages.length; ++i) {
            bomberImages[i] = null;
        }
        bomberImages = null;
        buildingImages = null;
        checkboxImages = null;
        crosshairImages = null;
        sprites = null;
        tank = null;
        currentLevel = null;
        fxImages = null;
        TileMap.buffer = null;
        screenId = -1;
        System.gc();
    }

    private final void requestBattle() {
        setNextState((byte) 3);
    }

    public final Object createRecord() {
        return new Object() {
            public byte kind;
            public int x;
            public int y;
            public int width;
            public int height;
        };
    }

    private void startLevel() {
        score = 0;
        kills = 0;
        misses = 0;
        hits = 0;
        accuracy = 0;
        playTimeMs = 0L;
        if (tank == null) {
            tank = new Tank();
        }
        tank.reset();
        sprites = new Sprite[150];
        tileMap.reset();
        currentLevel.follow();
        if (missions == null) {
            missions = new MissionList();
        }
        missions.load(missionIndex, sprites);
        loadRecord(2);
        setBattleState((byte) 0);
        keypad.reset();
        clearActionOrder();
    }

    private static void loadLanguage(int language, boolean save) {
        if (save) {
            Mid.languageIndex = language;
            Mid.saveSettings();
        }
        String[] common = loadStringList(new StringBuffer().append("gen_lang")
                .append(Mid.languageCodes[Mid.languageIndex]).append(".dat").toString());
        String[] local = loadStringList(new StringBuffer().append("lang")
                .append(Mid.languageCodes[Mid.languageIndex]).append(".dat").toString());
        strings = new String[common.length + local.length];
        int i;
        for (i = 0; i < common.length; ++i) {
            strings[i] = common[i];
        }
        for (int j = 0; j < local.length; ++j) {
            strings[i + j] = local[j];
        }
    }

    private static String replaceAll(String text, String target, String replacement) {
        if (text.length() == 0) {
            return text;
        }
        int targetLength = target.length();
        if (targetLength == 0) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int index;
        while ((index = text.indexOf(target)) != -1) {
            if (index != 0) {
                buffer.append(text.substring(0, index)).append(replacement);
            } else {
                buffer.append(replacement);
            }
            text = text.substring(index + targetLength);
        }
        buffer.append(text);
        return buffer.toString();
    }

    private static String[] loadStringList(String name) {
        try {
            byte[] data = Resources.get().readBytes(name, true);
            Vector lines = new Vector();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int read;
            while ((read = input.read()) != -1) {
                line.write(read);
                if (read == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
            }
            String[] result = new String[lines.size()];
            for (int i = 0; i < lines.size(); ++i) {
                result[i] = (String) lines.elementAt(i);
                if (result[i].endsWith("\r\n")) {
                    result[i] = result[i].substring(0, result[i].length() - 2);
                }
                result[i] = replaceAll(result[i], "^", "\n");
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean loadRecord(int record) {
        DataInputStream input = Mid.openRecord(saveNames[record]);
        if (input == null) {
            resetRecord(record);
            return false;
        }
        try {
            switch (record) {
                case 0:
                    if (hiScores == null) {
                        hiScores = new int[8][5];
                    }
                    for (int i = 0; i < 8; ++i) {
                        for (int j = 0; j < hiScores[i].length; ++j) {
                            hiScores[i][j] = input.readInt();
                        }
                    }
                    break;
                case 1:
                    maxMission = input.readInt();
                    briefingSeen = input.readBoolean();
                    for (int i = 0; i < 12; ++i) {
                        medalStats[i][0] = input.readInt();
                        medalStats[i][1] = input.readInt();
                    }
                    break;
                case 2:
                    for (int i = 0; i < 10; ++i) {
                        statTotals[i] = input.readInt();
                    }
                    break;
                default:
                    break;
            }
            return true;
        } catch (IOException e) {
            resetRecord(record);
            return false;
        }
    }

    // Resets the record to its defaults and stores it.
    private static void resetRecord(int record) {
        switch (record) {
            case 0:
                if (hiScores == null) {
                    hiScores = new int[8][5];
                }
                for (int i = 0; i < 8; ++i) {
                    for (int j = 0; j < hiScores[i].length; ++j) {
                        hiScores[i][j] = 0;
                    }
                }
                break;
            case 1:
                maxMission = 0;
                briefingSeen = false;
                for (int i = 0; i < 12; ++i) {
                    medalStats[i][0] = 0;
                    medalStats[i][1] = 0;
                }
                break;
            case 2:
                for (int i = 0; i < 10; ++i) {
                    statTotals[i] = 0;
                }
                break;
            default:
                break;
        }
        saveRecord(record);
    }

    private static void saveRecord(int record) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            switch (record) {
                case 0:
                    for (int i = 0; i < 8; ++i) {
                        for (int j = 0; j < hiScores[i].length; ++j) {
                            output.writeInt(hiScores[i][j]);
                        }
                    }
                    break;
                case 1:
                    output.writeInt(maxMission);
                    output.writeBoolean(briefingSeen);
                    for (int i = 0; i < 12; ++i) {
                        output.writeInt(medalStats[i][0]);
                        output.writeInt(medalStats[i][1]);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 10; ++i) {
                        output.writeInt(statTotals[i]);
                    }
                    break;
                default:
                    break;
            }
            Mid.writeRecord(saveNames[record], buffer);
            output.close();
            buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        ++showCount;
        this.checkResumeState();
    }

    public final void hideNotify() {
        ++hideCount;
        this.checkResumeState();
    }

    private void checkResumeState() {
        if (topDialog == null && pendingDialog == null && strings != null && !pendingMessage) {
            Sound.releaseAll();
            keypad.reset();
            pendingMessage = true;
        }
        if (exitRequested) {
            this.stop();
            Mid.instance.quit();
        }
    }

    public final void paint(Graphics graphics) {
        this.drawScreen(graphics);
    }

    private void drawScreen(Graphics graphics) {
        if (!running) {
            fillRectColor(graphics, 0, 0, 176, 220, 0xff000000);
            return;
        }
        if (loading) {
            if (progressMax > 0 && progressValue <= progressMax && progressValue >= 0) {
                this.drawProgress(graphics);
            }
            return;
        }
        if (topDialog != null) {
            topDialog.draw(graphics);
            return;
        }
        if (dialog != null) {
            dialog.draw(graphics);
            return;
        }
        if (inProcess) {
            return;
        }
        switch (state) {
            case 0:
                this.drawSplashScreen(graphics);
                break;
            case 1:
                drawTitleScreen(graphics);
                break;
            case 2:
                this.drawMenuScreen(graphics);
                break;
            case 3:
                this.drawBattleScreen(graphics);
                break;
            case 4:
                this.drawStats(graphics);
                break;
            case 5:
                this.drawGameOverScreen(graphics);
                break;
            case 6:
                this.drawWinScreen(graphics);
                break;
            case 7:
                this.drawBriefingScreen(graphics);
                break;
            default:
                break;
        }
    }

    private static void drawTitleScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(splashBackground, 88, 110, 3);
        fonts[fontMain].drawTextBox(graphics, strings[1], 0, 165, 176, 220, 17);
    }

    private final void drawMenuScreen(Graphics graphics) {
        drawBackground(graphics);
        graphics.setClip(0, 0, 176, 220);
        if (screenId == 13) {
            fonts[fontMain].drawTextBox(graphics, strings[35 + missionIndex * 3 + 0], 0, 0, 176, 44, 3);
        } else if (Player.screenType == 3) {
            fonts[fontMain].drawTextBox(graphics, strings[35 + missionIndex * 3 + 1], 0, 0, 176, 44, 3);
        } else {
            fonts[fontMain].drawTextBox(graphics, strings[screenTextIds[screenId]], 0, 0, 176, 44, 3);
        }
        this.drawMenuList(graphics, player);
        drawHints(graphics, hintBits);
    }

    private void drawBattleScreen(Graphics graphics) {
        switch (battleState) {
            case 0:
                clearBlack(graphics);
                fonts[fontMain].drawText(graphics, strings[1], 88, 110, 3);
                return;
            case 1:
            case 2:
            case 3:
                fillRectColor(graphics, 0, 0, 176, 220, 0xff0000);
                currentLevel.drawMap(graphics, -TileMap.getPixelOffsetX(), -TileMap.getPixelOffsetY());
                if (sprites != null) {
                    for (int i = 0; i < 150; ++i) {
                        if (sprites[i] != null) {
                            sprites[i].draw(graphics);
                        }
                    }
                }
                if (battleState == 3 && gameTime / 200L % 2L == 0L) {
                    fonts[fontMain].drawTextBox(graphics, strings[73], 0, 0, 176, 64, 3);
                }
                graphics.setClip(0, 0, 176, 220);
                tank.draw(graphics);
                break;
            default:
                break;
        }
    }

    public static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    private void drawSplashScreen(Graphics graphics) {
        this.canDraw = false;
        fillRectColor(graphics, 0, 0, 176, 220, 0);
        switch (phase) {
            case 1:
            case 5:
                graphics.drawImage(logoImage, 88, 110, 3);
                graphics.drawRGB(screenBuffer, 0, logoWidth, logoX, logoY, logoWidth, logoHeight, true);
                break;
            case 2:
            case 4:
                graphics.drawImage(logoImage, 88, 110, 3);
                break;
            case 3:
                graphics.drawImage(logoImage, 88, 110, 3);
                this.drawRing(graphics, 0, gameTime, 0);
                if (gameTime - ringStartTime < 150L) {
                    graphics.drawRGB(glowPixels[0], 0, 70, logoX + halfWidth - 35, logoY + halfHeight - 35, 70, 70,
                            true);
                }
                if (gameTime - ringStartTime > 150L) {
                    this.drawRing(graphics, 1, gameTime - 150L, -10);
                    if (gameTime - 150L - ringStartTime < 100L) {
                        graphics.drawRGB(glowPixels[1], 0, 70, logoX + halfWidth - 35, logoY + halfHeight - 35, 70,
                                70, true);
                    }
                }
                break;
            default:
                break;
        }
        this.canDraw = true;
    }

    private void drawMenuList(Graphics graphics, Player list) {
        int top = list.getTop();
        graphics.setClip(0, Player.listTop, 176, Player.listHeight);
        for (int row = list.firstRow; row <= list.lastRow; ++row) {
            boolean selected = list.hasSelection ? row == list.selectedRow : false;
            this.drawMenuEntry(graphics, row, top, selected);
            top += Player.rowHeight(row);
        }
        if (screenId == 7) {
            graphics.setClip(0, 0, 176, 220);
        }
        if (list.hasOverlay) {
            list.drawOverlay(graphics, 0xffffff);
        }
    }

    private void drawMenuEntry(Graphics graphics, int row, int y, boolean selected) {
        switch (Player.screenType) {
            case 0:
                drawTextEntry(graphics, row, y, selected);
                return;
            case 3:
                drawHiScoreEntry(graphics, row, y);
                break;
            case 4:
                drawMissionDetail(graphics, row, selected);
                return;
            case 6:
                if (screenId == 13) {
                    drawObjectiveEntry(graphics, row, y);
                    return;
                }
                drawMedalEntry(graphics, row, y);
                return;
            case 7:
                drawStatEntry(graphics, row, y);
                return;
            case 8:
                drawPowerUpEntry(graphics, row, y);
                return;
            default:
                break;
        }
    }

    private static void drawTextEntry(Graphics graphics, int row, int y, boolean selected) {
        String text;
        if (screenId == 2) {
            text = Mid.languageNames[row];
        } else if (currentStringIds[row] == 6 && screenId == 7) {
            String label = new StringBuffer().append(strings[currentStringIds[row]]).append(" ").toString();
            text = Mid.soundEnabled ? new StringBuffer().append(label).append(strings[23]).toString()
                    : new StringBuffer().append(label).append(strings[24]).toString();
        } else {
            text = strings[currentStringIds[row]];
        }
        if (selected) {
            graphics.drawImage(sel, 88, y, 17);
        }
        fonts[fontMenu].drawText(graphics, text, 44, y, 20);
    }

    private static void drawStatEntry(Graphics graphics, int row, int y) {
        String label = strings[currentStringIds[row]];
        StringBuffer text;
        if (row == 0) {
            int seconds = statTotals[0];
            String hours = new StringBuffer().append(label).append(": ").append(Tank.padNumber(seconds / 3600, 2)).toString();
            int rest = seconds % 3600;
            text = new StringBuffer().append(hours).append(":").append(Tank.padNumber(rest / 60, 2)).append(":")
                    .append(Tank.padNumber(rest % 60, 2));
        } else {
            text = row == 8 ? new StringBuffer().append(label).append(": ").append(statTotals[row]).append("%")
                    : new StringBuffer().append(label).append(": ").append(statTotals[row]);
        }
        fonts[fontValue].drawText(graphics, text.toString(), 88, y, 3);
    }

    private static void drawMedalEntry(Graphics graphics, int row, int y) {
        int frame;
        if (medalStats[row][0] == 1) {
            frame = medalStats[row][3];
        } else {
            frame = medalStats[row][3] / 4 * 4;
        }
        medalImages.drawFrame(graphics, frame, 8, y, 0);
        fonts[fontValue].drawTextBox(graphics, strings[currentStringIds[row]], 26, y, 140, Player.rowHeights[row], 20);
    }

    private static void drawObjectiveEntry(Graphics graphics, int row, int y) {
        int frame;
        if (missions.entries[row].isOpen()) {
            frame = 1;
        } else {
            frame = 0;
        }
        checkboxImages.drawFrame(graphics, frame, 8, y + 5, 0);
        fonts[fontValue].drawTextBox(graphics, missions.entries[row].getTitle(), 26, y, 140, 35, 20);
    }

    private static void drawPowerUpEntry(Graphics graphics, int row, int y) {
        int centerY = y + (powerUpImages.getFrameHeight(row) >> 1);
        powerUpImages.drawFrame(graphics, row, 88, centerY, 0);
        fonts[fontValue].drawTextBox(graphics, strings[currentStringIds[row]], 0, centerY, 176, Player.rowHeights[row],
                3);
    }

    private static void drawMissionDetail(Graphics graphics, int mission, boolean selected) {
        if (!selected) {
            return;
        }
        int textId = 35 + mission * 3;
        String description = strings[34];
        if (mission <= maxMission) {
            description = strings[textId + 2];
        }
        graphics.drawImage(missionImages[mission], 88, 99, 3);
        if (mission > maxMission) {
            graphics.drawImage(missionImages[8], 88, 99, 3);
        }
        String title = new StringBuffer().append(strings[textId + 0]).append("\n").append(strings[textId + 1])
                .toString();
        fonts[fontText].drawTextBox(graphics, title, 8, 36 + fonts[fontText].lineHeight, 160, 33, 3);
        fonts[fontText].drawTextBox(graphics, description, 8, 121, 160, 66, 3);
    }

    private static void drawHiScoreEntry(Graphics graphics, int row, int y) {
        fonts[fontMenu].drawText(graphics, new StringBuffer().append(row + 1).append(".").toString(), 22, y, 20);
        fonts[fontMenu].drawText(graphics,
                new StringBuffer().append(hiScores[missionIndex][row] * 1000).toString(), 58, y, 20);
    }

    private static void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        if (screenId != 8) {
            graphics.drawImage(background, 88, 110, 3);
        }
    }

    public static void drawHints(Graphics graphics, int hints) {
        graphics.setClip(0, 0, 176, 220);
        if (topDialog == null && pendingDialog == null) {
            if (state == 5) {
                fonts[fontMain].drawText(graphics, strings[23], 8, 220, 36);
                fonts[fontMain].drawText(graphics, strings[24], 168, 220, 40);
            } else if (state == 7) {
                if (briefingPage > 0) {
                    fonts[fontMain].drawText(graphics, strings[27], 168, 220, 40);
                }
                if (briefingPage < 6) {
                    fonts[fontMain].drawText(graphics, strings[124], 8, 220, 36);
                } else {
                    fonts[fontMain].drawText(graphics, strings[4], 8, 220, 36);
                }
            } else if (state != 4 && state != 6) {
                if (hintLeft) {
                    if ((hints & 1) == 1) {
                        fonts[fontMain].drawText(graphics, strings[25], 8, 220, 36);
                    } else if ((hints & 0x10) == 0x10) {
                        fonts[fontMain].drawText(graphics, strings[23], 8, 220, 36);
                    }
                }
                if (hintRight) {
                    if ((hints & 0x20) == 0x20) {
                        fonts[fontMain].drawText(graphics, strings[24], 168, 220, 40);
                    } else if ((hints & 2) == 2) {
                        fonts[fontMain].drawText(graphics, strings[26], 168, 220, 40);
                    } else if ((hints & 4) == 4) {
                        fonts[fontMain].drawText(graphics, strings[27], 168, 220, 40);
                    } else if ((hints & 8) == 8) {
                        fonts[fontMain].drawText(graphics, strings[22], 168, 220, 40);
                    } else if ((hints & 0x40) == 0x40) {
                        fonts[fontMain].drawText(graphics, strings[28], 168, 220, 40);
                    }
                }
            } else {
                fonts[fontMain].drawText(graphics, strings[25], 8, 220, 36);
            }
        } else if (pendingDialog == null) {
            fonts[fontMain].drawText(graphics, strings[25], 8, 220, 36);
        }
    }

    private static void clearBlack(Graphics graphics) {
        fillRectColor(graphics, 0, 0, 176, 220, 0);
    }

    private void drawProgress(Graphics graphics) {
        clearBlack(graphics);
        graphics.setColor(0xffffff);
        graphics.drawRect(5, 208, 165, 6);
        graphics.fillRect(7, 210, progressValue * 162 / progressMax, 3);
    }

    private void drawGameOverScreen(Graphics graphics) {
        graphics.drawImage(background, 0, 0, 20);
        fonts[fontMain].drawText(graphics, strings[74], 88, 55, 3);
        fonts[fontMain].drawText(graphics, strings[75], 88, 110, 3);
        drawHints(graphics, hintBits);
    }

    private void drawBriefingScreen(Graphics graphics) {
        fillRectColor(graphics, 0, 0, 176, 220, 0);
        fonts[fontMain].drawTextBox(graphics, strings[123], 0, 0, 176, 44, 3);
        int textId = 125 + briefingPage;
        fonts[fontText].drawTextBox(graphics, strings[textId], 8, 33, 160, 165, 3);
        drawHints(graphics, hintBits);
    }

    private void drawStats(Graphics graphics) {
        graphics.drawImage(background, 0, 0, 20);
        int lineHeight = fonts[fontStat].lineHeight;
        fonts[fontMain].drawTextBox(graphics, strings[73], 0, 0, 176, 64, 3);
        fonts[fontStat].drawTextBox(graphics, strings[78], 0, 60, 176, lineHeight, 3);
        fonts[fontStat].drawTextBox(graphics, new StringBuffer().append(kills).toString(), 0, 75, 176,
                lineHeight, 3);
        fonts[fontStat].drawTextBox(graphics, strings[79], 0, 97, 176, lineHeight, 3);
        long totalSeconds = playTimeMs / 1000L;
        int hours = (int) (totalSeconds / 3600L);
        long rest = totalSeconds % 3600L;
        int minutes = (int) (rest / 60L);
        int seconds = (int) (rest % 60L);
        String time = (hours < 10 ? new StringBuffer().append("0").append(hours)
                : new StringBuffer().append(hours)).toString();
        time = new StringBuffer().append(time).append(":").toString();
        time = new StringBuffer().append(time).append((minutes < 10 ? new StringBuffer().append("0").append(minutes)
                : new StringBuffer().append(minutes)).toString()).toString();
        time = new StringBuffer().append(time).append(":").toString();
        time = new StringBuffer().append(time).append((seconds < 10 ? new StringBuffer().append("0").append(seconds)
                : new StringBuffer().append(seconds)).toString()).toString();
        fonts[fontStat].drawTextBox(graphics, time, 0, 112, 176, lineHeight, 3);
        fonts[fontStat].drawTextBox(graphics, strings[80], 0, 134, 176, lineHeight, 3);
        fonts[fontStat].drawTextBox(graphics, new StringBuffer().append(accuracy).append(" %").toString(), 0, 149, 176,
                lineHeight, 3);
        fonts[fontStat].drawTextBox(graphics, strings[77], 0, 171, 176, lineHeight, 3);
        fonts[fontStat].drawTextBox(graphics, new StringBuffer().append(score * 1000).toString(), 0, 186,
                176, lineHeight, 3);
        drawHints(graphics, hintBits);
    }

    private void drawWinScreen(Graphics graphics) {
        graphics.drawImage(background, 0, 0, 20);
        fonts[fontMain].drawTextBox(graphics,
                new StringBuffer().append(strings[76]).append("\n").append(strings[87]).toString(), 0, 0, 176, 220, 3);
        drawHints(graphics, hintBits);
    }

    private void updateGame() {
        this.applyPendingState();
        if (state != 2 || screenId != 7) {
            gameTime += 40L;
        }
        this.handlePending();
        if (pendingMessage) {
            if (state == 3 && battleState == 1) {
                playTimeMs += gameTime - lastTickTime;
            }
            Dialog.alert(1, 3, strings[19].toCharArray(), null, fonts[fontMain], Mid.canvas, 1);
            pendingMessage = false;
            lastTickTime = gameTime;
            return;
        }
        switch (state) {
            case 0:
                this.updateRing();
                return;
            case 1:
                if (gameTime - lastInputTime > 5000L) {
                    setNextState((byte) 2);
                    enterScreen((byte) 0, (byte) 65, 0, false);
                    return;
                }
                break;
            case 2:
                if (screenId == 8) {
                    hintLeft = player.selectedRow <= maxMission;
                    player.update();
                    return;
                }
                break;
            case 3:
                this.updateSprites();
                break;
            default:
                break;
        }
    }

    private void abortGame() {
        playTimeMs += gameTime - lastTickTime;
        stopSounds();
        if (battleState != 2) {
            setBattleState((byte) 2);
        }
        clearActionOrder();
        setNextState((byte) 2);
        enterScreen((byte) 7, (byte) 1, 0, false);
    }

    private static void setBattleState(byte newState) {
        if (newState == 2) {
            savedBattleState = battleState;
        } else if (newState == 3) {
            completeTime = gameTime;
            clearActionOrder();
        } else if (newState == 1) {
            Sound.releaseAll();
            playSound(gameMusic, true, true, false);
        }
        battleState = newState;
    }

    private static void setNextState(byte newState) {
        nextState = newState;
    }

    private void applyPendingState() {
        if (state == nextState) {
            return;
        }
        this.leaveState();
        this.enterState(nextState);
    }

    private void leaveState() {
        keypad.reset();
        switch (state) {
            case 0:
                unloadSplash();
                return;
            case 1:
                unloadTitleScreen();
                return;
            case 2:
                if (screenId != 7) {
                    this.unloadMissionImages();
                    return;
                }
                break;
            case 3:
                if (battleState != 2) {
                    unloadLevel();
                    return;
                }
                break;
            case 4:
                unloadStatsScreen();
                return;
            case 5:
                unloadGameOver();
                break;
            case 6:
                unloadWin();
                return;
            case 7:
                briefingSeen = true;
                saveRecord(1);
                return;
            default:
                break;
        }
    }

    private void enterState(byte newState) {
        switch (newState) {
            case 0:
                loadSplash();
                break;
            case 1:
                this.loadTitleScreen();
                lastInputTime = gameTime;
                playSound(menuMusic, true, true, false);
                break;
            case 2:
                if (screenId != 7) {
                    this.loadMissionImages();
                    playSound(menuMusic, false, true, false);
                }
                break;
            case 3:
                if (screenId != 7) {
                    this.loadLevel();
                    this.startLevel();
                }
                break;
            case 4:
                this.loadStatsScreen();
                break;
            case 5:
                stopSounds();
                this.loadGameOver();
                break;
            case 6:
                this.loadWin();
                break;
            case 7:
                briefingPage = 0;
                hintLeft = true;
                hintRight = true;
                break;
            default:
                break;
        }
        state = newState;
    }

    private static void advancePhase(int step) {
        ringStartTime = gameTime;
        phase += step;
    }

    private void drawRing(Graphics graphics, int ring, long time, int offset) {
        int shade = (int) (320L * (time - ringStartTime) / 400L) + 10 + offset;
        graphics.setColor(adjustBrightness(ringColorAlt, -shade));
        for (int i = 0; i < 1; i++) {
            graphics.drawArc(logoX + halfWidth - (ringSizes[ring] >> 1) - (1 - i),
                    logoY + halfHeight - (ringSizes[ring] >> 1) - (1 - i), ringSizes[ring] + (1 - i << 1),
                    ringSizes[ring] + (1 - i << 1), 0, 360);
        }
        if (outerRingSizes[ring] > 0) {
            int outerShade = (int) (350L * (time - ringStartTime - 150L) / 200L) + 50 + offset;
            graphics.setColor(adjustBrightness(ringColorAlt, -outerShade));
            for (int i = 0; i < 1; i++) {
                graphics.drawArc(logoX + halfWidth - (outerRingSizes[ring] >> 1) - (1 - i),
                        logoY + halfHeight - (outerRingSizes[ring] >> 1) - (1 - i),
                        outerRingSizes[ring] + (1 - i << 1), outerRingSizes[ring] + (1 - i << 1), 0, 360);
            }
        }
    }

    // Adds the delta to each colour channel, clamped to 0..255; alpha is kept.
    private static int adjustBrightness(int color, int delta) {
        int blue = (0xff & color) + delta;
        int green = ((0xff00 & color) >> 8) + delta;
        int red = ((0xff0000 & color) >> 16) + delta;
        int alpha = (~0xffffff & color) >> 24;
        if (blue > 255) {
            blue = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }
        if (red > 255) {
            red = 255;
        }
        if (red < 0) {
            red = 0;
        }
        return (0xff & alpha) << 24 | (0xff & red) << 16 | (0xff & green) << 8 | 0xff & blue;
    }

    // Fills a 70x70 glow with alpha fading from the centre out to the current radius.
    private static void buildRingPixels(int ring, long time) {
        int brightness = (int) (150L * (time - ringStartTime) / 150L);
        int radius = (int) (35L * (time - ringStartTime) / 150L);
        if (brightness > 255) {
            brightness = 255;
        }
        int color = adjustBrightness(ringColor, brightness);
        int fade = 200 - brightness;
        for (int row = 0; row < 70; row++) {
            for (int column = 0; column < 70; column++) {
                int distance = (column - 35) * (column - 35) + (row - 35) * (row - 35);
                if (distance < radius * radius) {
                    int alpha = (255 - 255 * distance / (radius * radius) + fade) / 2;
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    glowPixels[ring][row * 70 + column] = alpha << 24 | color & 0xffffff;
                }
            }
        }
    }

    private void allocScreenBuffer() {
        screenBuffer = new int[logoHeight * logoWidth];
        fillScreenBuffer(ringColorBase);
    }

    private static void fillScreenBuffer(int color) {
        for (int i = 0; i < logoWidth; i++) {
            screenBuffer[i] = color;
        }
        for (int row = 1; row < logoHeight; row++) {
            System.arraycopy(screenBuffer, 0, screenBuffer, row * logoWidth, logoWidth);
        }
    }

    private static void allocRings() {
        glowPixels[0] = new int[4900];
        glowPixels[1] = new int[4900];
    }

    // Intro animation: fade in the logo, expand the rings, fade out, then open the menu.
    private void updateRing() {
        switch (phase) {
            case 0:
                this.loadInitialAssets();
                this.allocScreenBuffer();
                allocRings();
                ringSizes[0] = 4;
                ringSizes[1] = 4;
                advancePhase(1);
                return;
            case 1:
                if (canDraw && gameTime - ringStartTime < 1000L) {
                    int alpha = (int) (255L * (gameTime - ringStartTime) / 1000L);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    fillScreenBuffer(255 - alpha << 24 | ringColorBase & 0xffffff);
                    return;
                }
                if (canDraw && gameTime - ringStartTime > 1000L) {
                    advancePhase(1);
                    return;
                }
                break;
            case 2:
                if (canDraw && gameTime - ringStartTime > 100L) {
                    advancePhase(1);
                    return;
                }
                break;
            case 3:
                if (canDraw && gameTime - ringStartTime < 550L) {
                    if (canDraw && gameTime - ringStartTime < 400L) {
                        ringSizes[0] = 4 + (int) (166L * (gameTime - ringStartTime) / 400L);
                        if (gameTime - ringStartTime > 150L) {
                            outerRingSizes[0] = 4 + (int) (176L * (gameTime - ringStartTime - 150L) / 250L);
                        } else {
                            buildRingPixels(0, gameTime);
                        }
                    }
                    if (canDraw && gameTime - ringStartTime > 150L) {
                        ringSizes[1] = 4 + (int) (166L * (gameTime - ringStartTime - 150L) / 400L);
                        if (gameTime - 150L - ringStartTime > 150L) {
                            outerRingSizes[1] = 4 + (int) (176L * (gameTime - ringStartTime - 150L - 150L) / 250L);
                            return;
                        }
                        buildRingPixels(1, gameTime - 150L);
                        return;
                    }
                    break;
                }
                if (canDraw && gameTime - ringStartTime > 400L) {
                    advancePhase(1);
                    return;
                }
                break;
            case 4:
                if (canDraw && gameTime - ringStartTime > 1000L) {
                    advancePhase(1);
                    return;
                }
                break;
            case 5:
                if (canDraw && gameTime - ringStartTime < 100L) {
                    int alpha = (int) (255L * (gameTime - ringStartTime) / 100L);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    fillScreenBuffer(alpha << 24 | ringColorBase & 0xffffff);
                    return;
                }
                if (canDraw && gameTime - ringStartTime > 100L) {
                    advancePhase(1);
                    return;
                }
                break;
            case 6:
                if (canDraw && gameTime - ringStartTime > 1000L) {
                    advancePhase(1);
                    return;
                }
                break;
            case 7:
                this.finishTransition();
                break;
            default:
                break;
        }
    }

    private void updateSprites() {
        switch (battleState) {
            case 0:
                return;
            case 1:
                this.updateBattle();
                tank.update();
                if (sprites != null) {
                    for (int i = 0; i < 150; ++i) {
                        if (sprites[i] != null) {
                            sprites[i].update();
                            if (sprites[i] != null && !sprites[i].alive && sprites[i].kind != 0) {
                                sprites[i] = null;
                            }
                            lastActiveSprite = i;
                        }
                    }
                    // Close the first gap when the array is nearly full.
                    if (150 - lastActiveSprite < 10) {
                        for (int slot = 0; slot < 150; ++slot) {
                            if (sprites[slot] != null) {
                                continue;
                            }
                            int gap = 1;
                            for (int index = slot; index + gap < 150; ++index) {
                                if (sprites[index + gap] != null) {
                                    sprites[index] = sprites[index + gap];
                                    sprites[index + gap] = null;
                                } else if (index + gap < 140) {
                                    ++gap;
                                    --index;
                                } else {
                                    index = 149;
                                }
                            }
                            break;
                        }
                    }
                }
                currentLevel.follow();
                return;
            case 3:
                if (gameTime - completeTime < completeDuration) {
                    tank.update();
                    if (sprites != null) {
                        for (int i = 0; i < 150; ++i) {
                            if (sprites[i] != null) {
                                sprites[i].update();
                                if (sprites[i] != null && !sprites[i].alive) {
                                    sprites[i] = null;
                                }
                            }
                        }
                    }
                    currentLevel.follow();
                    return;
                }
                setNextState((byte) 4);
                break;
            default:
                break;
        }
    }

    private void updateBattle() {
        accuracy = hits + misses != 0 ? hits * 100 / (hits + misses) : 0;
        if (missions.isComplete()) {
            playTimeMs += gameTime - lastTickTime;
            awardScore();
            saveRecord(0);
            stopSounds();
            setBattleState((byte) 3);
            return;
        }
        if (tank.health <= 0) {
            playTimeMs += gameTime - lastTickTime;
            setNextState((byte) 5);
        }
    }

    private static void awardScore() {
        int accuracyRank;
        if (accuracy < 50) {
            accuracyRank = 3;
        } else if (accuracy < 70) {
            accuracyRank = 2;
        } else if (accuracy < 90) {
            accuracyRank = 1;
        } else {
            accuracyRank = 0;
        }
        score = score + accuracyBonus[accuracyRank];
        long seconds = playTimeMs / 1000L;
        int timeRank;
        if (seconds <= 60L) {
            timeRank = 0;
        } else if (seconds <= 120L) {
            timeRank = 1;
        } else if (seconds <= 180L) {
            timeRank = 2;
        } else {
            timeRank = 3;
        }
        score = score + timeBonus[timeRank];
        boolean found = false;
        int place;
        for (place = 0; !found && place < hiScores[missionIndex].length; ++place) {
            if (hiScores[missionIndex][place] < score) {
                found = true;
            }
        }
        if (found) {
            --place;
            for (int i = hiScores[missionIndex].length - 1; i > place; --i) {
                hiScores[missionIndex][i] = hiScores[missionIndex][i - 1];
            }
            hiScores[missionIndex][place] = score;
        }
    }

    // Finds the slot for a new sprite; kinds 2 and 0 are inserted in draw order, shifting the rest back.
    private static int findSpriteSlot(byte kind, byte owner) {
        int slot = 0;
        if (kind == 2) {
            for (int i = 0; i < 150; ++i) {
                if (sprites[i] == null || sprites[i].kind != 2) {
                    slot = i;
                    i = 150;
                }
            }
            for (int i = 149; i > slot; --i) {
                sprites[i] = sprites[i - 1];
            }
            return slot;
        }
        if (kind == 0) {
            byte priority = Sprite.priorities[owner];
            for (int i = 0; i < 150; ++i) {
                if (sprites[i] == null || sprites[i].kind == 0 && Sprite.priorities[sprites[i].owner] > priority) {
                    slot = i;
                    i = 150;
                }
            }
            for (int i = 149; i > slot; --i) {
                sprites[i] = sprites[i - 1];
            }
            return slot;
        }
        int index;
        for (index = 0; index < 150 && sprites[index] != null; ++index) {
        }
        return index;
    }

    public static void spawnShot(int x, int y, int angle, byte owner) {
        if (sprites == null) {
            return;
        }
        int slot;
        if ((slot = findSpriteSlot((byte) 3, owner)) < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(x, y, angle);
            sprites[slot].setKindOwner((byte) 3, owner);
        }
    }

    public static void spawnExplosion(int x, int y, byte owner) {
        if (sprites == null) {
            return;
        }
        int slot;
        if ((slot = findSpriteSlot((byte) 5, owner)) < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(x, y, 0);
            sprites[slot].setKindOwner((byte) 5, owner);
        }
    }

    public static void spawnStrike(int x, int y) {
        if (sprites == null) {
            return;
        }
        int slot;
        if ((slot = findSpriteSlot((byte) 6, (byte) 0)) < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(x, y, 0);
            sprites[slot].setKindOwner((byte) 6, (byte) 0);
            sprites[slot].spawnTime = gameTime;
        }
    }

    public static void spawnCrater(int x, int y, byte owner) {
        if (sprites == null) {
            return;
        }
        int slot;
        if ((slot = findSpriteSlot((byte) 2, owner)) < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(x, y, 0);
            sprites[slot].setKindOwner((byte) 2, owner);
        }
    }

    public static void spawnUnit(int x, int y, byte owner, int angle, int targetX, int targetY) {
        if (sprites == null) {
            return;
        }
        int slot;
        if ((slot = findSpriteSlot((byte) 0, owner)) < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(x, y, angle);
            sprites[slot].setKindOwner((byte) 0, owner);
            sprites[slot].setTarget(targetX, targetY, false);
        }
    }

    public static void spawnPuff(int x, int y, int angle, int type) {
        if (sprites == null) {
            return;
        }
        int slot = findSpriteSlot((byte) 4, (byte) -1);
        int direction = (angle / 15 + 1) % 24 / 2 * 30;
        if (type == 0 || type == 1 || type == 2) {
            direction = (direction + 45) % 360;
        }
        int puffX = x + (Sprite.offsets[type] * Trig.cos(direction) >> 10);
        int puffY = y - (Sprite.offsets[type] * Trig.sin(direction) >> 10);
        if (slot < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(puffX, puffY, angle);
            sprites[slot].setKindOwner((byte) 4, (byte) -1);
        }
        if (type == 0 || type == 1 || type == 2) {
            int secondSlot = findSpriteSlot((byte) 4, (byte) -1);
            int baseDirection = (angle / 15 + 1) % 24 / 2 * 30;
            int secondDirection = (baseDirection + 360 - 45) % 360;
            int secondX = x + (Sprite.offsets[type] * Trig.cos(secondDirection) >> 10);
            int secondY = y - (Sprite.offsets[type] * Trig.sin(secondDirection) >> 10);
            if (secondSlot < 150) {
                sprites[secondSlot] = new Sprite();
                sprites[secondSlot].init(secondX, secondY, angle);
                sprites[secondSlot].setKindOwner((byte) 4, (byte) -1);
            }
        }
    }

    public static void spawnPickup(int x, int y, int type) {
        if (sprites == null) {
            return;
        }
        int slot;
        if ((slot = findSpriteSlot((byte) 1, (byte) -1)) < 150) {
            sprites[slot] = new Sprite();
            sprites[slot].init(x, y, 0);
            sprites[slot].setKindOwner((byte) 1, (byte) type);
        }
    }

    private void finishMission() {
        ++statTotals[2];
        statTotals[8] = (statTotals[8] * statTotals[9] + accuracy) / (statTotals[9] + 1);
        ++statTotals[9];
        statTotals[0] += (int) (playTimeMs / 1000L);
        countMedal(8);
        if (missionIndex == maxMission) {
            countMedal(7);
            countMedal(11);
            ++maxMission;
        }
        saveRecord(1);
        saveRecord(2);
        if (maxMission == 8) {
            maxMission = 7;
            setNextState((byte) 6);
            return;
        }
        setNextState((byte) 2);
        enterScreen((byte) 0, (byte) 65, 0, false);
        enterScreen((byte) 8, (byte) 5, 4, true);
    }

    private void finishTransition() {
        byte screen;
        if (firstRun) {
            setNextState((byte) 2);
            screen = 2;
        } else {
            setNextState((byte) 2);
            screen = 3;
        }
        enterScreen(screen, (byte) 1, 0, false);
        firstRun = false;
    }

    private void loadInitialAssets() {
        loading = true;
        progressMax = 7;
        progressValue = 0;
        this.updateProgress();
        this.loadFonts();
        this.loadMidis();
        if (Mid.languageIndex == -1) {
            Mid.languageIndex = 0;
            firstRun = true;
        }
        loadLanguage(Mid.languageIndex, true);
        progressValue = progressMax;
        this.updateProgress();
        hudImages = new Sheet(Resources.get().readBytes("hud", false), 0, 1, true);
        this.updateProgress();
        player = new Player();
        loading = false;
    }

    private static void unloadAll() {
        background = null;
        fonts = null;
        powerUpImages = null;
        hudImages = null;
        System.gc();
    }

    private final void loadMidis() {
        menuMusic = Sound.load("menu.mid");
        this.updateProgress();
        gameMusic = Sound.load("game.mid");
        this.updateProgress();
    }

    private void loadTitleScreen() {
        loading = true;
        progressValue = 0;
        progressMax = 4;
        this.updateProgress();
        loadRecord(1);
        this.updateProgress();
        loadRecord(0);
        this.updateProgress();
        loadRecord(2);
        this.updateProgress();
        splashBackground = Resources.image("splash.png");
        this.updateProgress();
        loading = false;
    }

    private static void unloadTitleScreen() {
        splashBackground = null;
    }

    private void loadStatsScreen() {
        loading = true;
        progressValue = 0;
        progressMax = 2;
        this.updateProgress();
        background = Resources.image("mcbg.png");
        this.updateProgress();
        loading = false;
    }

    private static void unloadStatsScreen() {
        background = null;
    }

    private void loadWin() {
        loading = true;
        progressValue = 0;
        progressMax = 2;
        this.updateProgress();
        background = Resources.image("youwin.png");
        this.updateProgress();
        loading = false;
    }

    private static void unloadWin() {
        background = null;
    }

    private void loadGameOver() {
        loading = true;
        progressValue = 0;
        progressMax = 2;
        this.updateProgress();
        background = Resources.image("gameover.png");
        this.updateProgress();
        loading = false;
    }

    private static void unloadGameOver() {
        background = null;
    }

    private static void enterScreen(byte id, byte hints, int type, boolean snapshot) {
        keypad.reset();
        clearActionOrder();
        if (snapshot) {
            saveSnapshot();
        } else {
            saveSlot = -1;
        }
        screenId = id;
        hintBits = hints;
        setupScreenLayout(type);
        if (type == 5) {
            currentStringIds = null;
            Player.screenType = type;
            return;
        }
        if (type == 7) {
            int[] heights = new int[currentStringIds.length];
            for (int i = 0; i < heights.length; ++i) {
                heights[i] = fonts[fontValue].lineHeight;
            }
            player.setup(type, listBounds, heights, 4, true, 0, false);
        } else if (type == 6) {
            int[] heights;
            if (id == 13) {
                heights = new int[missions.entries.length];
                for (int i = 0; i < heights.length; ++i) {
                    heights[i] = 35;
                }
            } else {
                heights = new int[currentStringIds.length];
                for (int i = 0; i < heights.length; ++i) {
                    heights[i] = fonts[fontValue].lineHeight * 3;
                }
            }
            player.setup(type, listBounds, heights, 2, false, 1, true);
        } else if (type == 8) {
            int[] heights = new int[currentStringIds.length];
            for (int i = 0; i < heights.length; ++i) {
                heights[i] = fonts[fontValue].lineHeight << 3;
            }
            player.setup(type, listBounds, heights, 2, false, 1, true);
        } else {
            if (id == 8) {
                int[] heights = new int[currentStringIds.length];
                for (int i = 0; i < heights.length; ++i) {
                    heights[i] = 145;
                }
                player.setup(type, listBounds, heights, 2, true, 0, false);
                if (maxMission == 8) {
                    --maxMission;
                }
                player.setLimit(maxMission, true);
                return;
            }
            int[] heights = new int[currentStringIds.length];
            for (int i = 0; i < heights.length; ++i) {
                heights[i] = fonts[fontMenu].lineHeight;
            }
            player.setup(type, listBounds, heights, 2, true, 0, false);
        }
    }

    private static void setupScreenLayout(int type) {
        if (type == 3) {
            currentStringIds = new short[hiScores[missionIndex].length];
        } else if (type == 6 && screenId == 13) {
            currentStringIds = new short[hiScores[missionIndex].length];
        } else if (screenId == 8 || screenId == 5) {
            currentStringIds = new short[8];
            for (int i = 0; i < 8; ++i) {
                currentStringIds[i] = (short) (35 + i * 3 + 0);
            }
        } else if (screenId == 10) {
            currentStringIds = new short[4];
            for (int i = 0; i < 4; ++i) {
                currentStringIds[i] = (short) (117 + i);
            }
        } else if (screenId == 11) {
            currentStringIds = new short[9];
            for (int i = 0; i < 9; ++i) {
                currentStringIds[i] = (short) (92 + i);
            }
        } else if (screenId == 12) {
            currentStringIds = new short[12];
            for (int i = 0; i < 12; ++i) {
                currentStringIds[i] = (short) (102 + i);
            }
        } else {
            currentStringIds = screenStringIds[screenId];
        }

        switch (screenId) {
            case 8:
                listBounds[0] = 0;
                listBounds[1] = 36;
                listBounds[2] = 176;
                listBounds[3] = 151 + (fonts[fontText].lineHeight << 1);
                break;
            case 10:
            case 13:
                listBounds[0] = 0;
                listBounds[1] = 38;
                listBounds[2] = 176;
                listBounds[3] = 144;
                break;
            default:
                listBounds[0] = 44;
                listBounds[1] = 38;
                listBounds[2] = 132;
                listBounds[3] = 144;
                break;
        }

        hintLeft = (hintBits & 1) == 1 || (hintBits & 0x10) == 0x10;
        hintRight = (hintBits & 0x20) == 0x20 || (hintBits & 2) == 2 || (hintBits & 4) == 4 || (hintBits & 8) == 8
                || (hintBits & 0x40) == 0x40;
    }

    private static void saveSnapshot() {
        if (saveSlot >= 3) {
            return;
        }
        ++saveSlot;
        int offset = saveSlot * 10;
        saveBuffer[offset] = screenId;
        ++offset;
        saveBuffer[offset] = hintBits;
        ++offset;
        writeInt(saveBuffer, offset, player.selectedRow);
        writeInt(saveBuffer, offset + 4, player.scrollY);
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) ((value & ~0xffffff) >> 24);
        buffer[offset + 1] = (byte) ((value & 0xff0000) >> 16);
        buffer[offset + 2] = (byte) ((value & 0xff00) >> 8);
        buffer[offset + 3] = (byte) (value & 0xff);
    }

    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8
                | buffer[offset + 3] & 0xff;
    }

    private void restoreSnapshot(int type) {
        int offset = saveSlot * 10;
        screenId = saveBuffer[offset];
        ++offset;
        hintBits = saveBuffer[offset];
        ++offset;
        player.selectedRow = readInt(saveBuffer, offset);
        player.scrollY = readInt(saveBuffer, offset + 4);
        --saveSlot;
        setupScreenLayout(type);
        player.restore(type, listBounds, currentStringIds.length, fonts[fontMenu].lineHeight, 2, true, 0, false,
                player.selectedRow, player.scrollY);
        clearActionOrder();
    }

    private static void markMusicQueued(byte music) {
        musicQueued[music] = true;
    }

    private static void stopSounds() {
        Sound.releaseAll();
        for (int i = 0; i < 2; ++i) {
            musicQueued[i] = false;
        }
    }

    public static void flushSounds() {
        if (Mid.soundEnabled) {
            Sound.releaseAll();
            for (int i = 0; i < 2; ++i) {
                if (musicQueued[i]) {
                    Sound.get().play(i, true);
                }
            }
        }
    }

    private static void playSound(byte music, boolean releaseOthers, boolean loop, boolean clear) {
        if (Mid.soundEnabled && music != lastSoundId) {
            if (loop) {
                markMusicQueued(music);
            }
            if (releaseOthers) {
                Sound.releaseAll();
            }
            if (clear) {
                Sound.clear(music);
            }
            Sound.get().play(music, loop);
        }
    }

    public final void keyPressed(int keyCode) {
        if (!loading && inputEnabled) {
            keypad.press(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (!loading && inputEnabled) {
            keypad.release(keyCode);
        }
    }

    private void handlePending() {
        if (keypad != null && inputEnabled && !loading) {
            repeatMenuKeys();
            while (keypad.ready) {
                char key = keypad.nextChar();
                switch (keypad.kind) {
                    case 0:
                        this.handleDebugChar(key);
                        this.handleStateKey(key);
                        break;
                    case 1:
                        this.handleKeyRelease(key);
                        break;
                    default:
                        continue;
                }
                keypad.kind = -100;
            }
        }
    }

    // Repeats up/down in menus while the key is held.
    private static void repeatMenuKeys() {
        switch (state) {
            case 2:
                if (gameTime > inputGate) {
                    if (actionOrder[0] == 1) {
                        player.handleKey('\u0005', gameTime);
                    } else if (actionOrder[1] == 1) {
                        player.handleKey('\u0006', gameTime);
                    }
                    inputGate = gameTime + (player.mode == 1 ? 0L : 320L);
                }
                break;
            default:
                break;
        }
    }

    public final void handleDebugChar(char key) {
        if (Mid.cheatsEnabled) {
            switch (key) {
                case '*':
                    for (int i = 0; i < 12; ++i) {
                        medalStats[i][0] = 1;
                    }
                    saveRecord(1);
                    break;
                case '0':
                    if (state != 3 && (state != 2 || screenId != 7)) {
                        break;
                    }
                    missions.skip();
                    return;
                case '1':
                    debugTiles = !debugTiles;
                    return;
                case '3':
                    Mid.languageIndex = Mid.languageIndex == 4 ? 0 : Mid.languageIndex + 1;
                    loadLanguage(Mid.languageIndex, false);
                    return;
                case '9':
                    debugOverlay = !debugOverlay;
                    return;
                default:
                    break;
            }
        }
    }

    public final void handleKeyRelease(char key) {
        switch (state) {
            case 2:
                releaseMenuKey(key);
                return;
            case 3:
                releaseBattleKey(key);
                break;
            default:
                break;
        }
    }

    private static void releaseBattleKey(char key) {
        if (battleState == 3) {
            return;
        }
        byte action;
        switch (key) {
            case '\u0002':
            case '5':
                action = 4;
                break;
            case '\u0003':
            case '4':
                action = 2;
                break;
            case '\u0004':
            case '6':
                action = 3;
                break;
            case '\u0005':
            case '2':
                action = 0;
                break;
            case '\u0006':
            case '8':
                action = 1;
                break;
            default:
                return;
        }
        popAction(action);
    }

    private static void releaseMenuKey(char key) {
        player.update();
        if (player.active) {
            switch (key) {
                case '\u0002':
                case '\u0003':
                case '\u0004':
                case '\u0005':
                case '\u0006':
                case '2':
                case '4':
                case '5':
                case '6':
                case '8':
                    popAction((byte) 2);
                    popAction((byte) 3);
                    popAction((byte) 0);
                    popAction((byte) 1);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleStateKey(char key) {
        switch (state) {
            case 0:
                this.handleSplashKey(key);
                return;
            case 1:
                if (key == '5') {
                    setNextState((byte) 2);
                    enterScreen((byte) 0, (byte) 65, 0, false);
                    return;
                }
                break;
            case 2:
                this.handleMenuKey(key);
                return;
            case 3:
                this.handleBattleKey(key);
                return;
            case 4:
                if (key == '\0') {
                    this.finishMission();
                    return;
                }
                break;
            case 5:
                if (key != '\0' && key != '\u0001') {
                    break;
                }
                inputEnabled = false;
                countMedal(11);
                saveRecord(1);
                if (key == '\0') {
                    statTotals[0] += (int) (playTimeMs / 1000L);
                    statTotals[8] = (statTotals[8] * statTotals[9] + accuracy) / (statTotals[9] + 1);
                    ++statTotals[9];
                    saveRecord(2);
                    setNextState((byte) 3);
                } else {
                    statTotals[0] += (int) (playTimeMs / 1000L);
                    statTotals[8] = (statTotals[8] * statTotals[9] + accuracy) / (statTotals[9] + 1);
                    ++statTotals[9];
                    saveRecord(2);
                    setNextState((byte) 2);
                    enterScreen((byte) 0, (byte) 65, 0, false);
                }
                inputEnabled = true;
                return;
            case 6:
                if (key == '\0') {
                    setNextState((byte) 2);
                    enterScreen((byte) 0, (byte) 65, 0, false);
                    return;
                }
                break;
            case 7:
                if (key == '5' || key == '\0' || key == '\u0002') {
                    if (briefingPage == 6) {
                        setNextState((byte) 3);
                        return;
                    }
                    briefingPage = Math.min(6, briefingPage + 1);
                } else if (key == '\u0001') {
                    briefingPage = Math.max(0, briefingPage - 1);
                }
                break;
            default:
                break;
        }
    }

    private void handleSplashKey(char key) {
        trackKeySequence(key);
    }

    private void handleMenuKey(char key) {
        player.handleKey(key, gameTime);
        inputGate = gameTime + (player.mode == 1 ? 0L : 320L);
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                if (hintLeft) {
                    this.handleMenuAction(currentStringIds[player.selectedRow]);
                }
                return;
            case '\u0001':
                if (hintRight) {
                    if (saveSlot >= 0) {
                        this.restoreSnapshot(0);
                        return;
                    }
                    if (screenId == 0) {
                        this.handleMenuAction(28);
                    }
                }
                return;
            case '\u0003':
            case '4':
                if (player.active) {
                    pushAction((byte) 2);
                }
                return;
            case '\u0004':
            case '6':
                if (player.active) {
                    pushAction((byte) 3);
                }
                return;
            case '\u0005':
            case '2':
                if (player.active) {
                    pushAction((byte) 0);
                }
                return;
            case '\u0006':
            case '8':
                if (player.active) {
                    pushAction((byte) 1);
                }
                return;
            default:
                return;
        }
    }

    private void handleMenuAction(int action) {
        switch (screenId) {
            case 2:
                inputEnabled = false;
                loading = true;
                progressMax = 2;
                progressValue = 0;
                this.updateProgress();
                loadLanguage(Mid.languageIds[player.selectedRow], true);
                this.updateProgress();
                loading = false;
                if (saveSlot < 0) {
                    this.finishTransition();
                } else {
                    this.restoreSnapshot(0);
                }
                inputEnabled = true;
                return;
            case 5:
                missionIndex = player.selectedRow;
                enterScreen((byte) 14, (byte) 4, 3, true);
                return;
            case 8:
                missionIndex = player.selectedRow;
                stopSounds();
                if (briefingSeen) {
                    this.requestBattle();
                    return;
                }
                setNextState((byte) 7);
                return;
            default:
                int answer;
                switch (action) {
                    case 4:
                        enterScreen((byte) 8, (byte) 5, 4, true);
                        return;
                    case 5:
                        enterScreen((byte) 1, (byte) 5, 0, true);
                        return;
                    case 6:
                        if (screenId == 7) {
                            toggleSound();
                            return;
                        }
                        enterScreen((byte) 3, (byte) 5, 0, true);
                        return;
                    case 7:
                        enterScreen((byte) 2, (byte) 5, 0, true);
                        return;
                    case 8:
                        enterScreen((byte) 5, (byte) 5, 0, true);
                        return;
                    case 9:
                        this.openLink();
                        return;
                    case 14:
                        enterScreen((byte) 4, (byte) 5, 0, true);
                        return;
                    case 15:
                        this.openHelp();
                        return;
                    case 16:
                        this.openAbout();
                        return;
                    case 17:
                        this.openVersion();
                        return;
                    case 20:
                        this.resumeBattle();
                        return;
                    case 21:
                        answer = Dialog.ask(1, 1, strings[30].toCharArray(), strings[21].toCharArray(),
                                fonts[fontValue], this, 48);
                        if (answer == 1) {
                            unloadLevel();
                            this.loadMissionImages();
                            enterScreen((byte) 0, (byte) 65, 0, false);
                            if (Mid.soundEnabled) {
                                playSound(menuMusic, true, true, false);
                            }
                            return;
                        }
                        hintRight = false;
                        return;
                    case 23:
                        this.enableSound();
                        return;
                    case 24:
                        this.disableSound();
                        return;
                    case 28:
                        this.confirmQuit();
                        break;
                    case 59:
                        enterScreen((byte) 13, (byte) 4, 6, true);
                        return;
                    case 88:
                        answer = Dialog.ask(1, 1, strings[29].toCharArray(), strings[32].toCharArray(),
                                fonts[fontValue], this, 48);
                        if (answer == 1) {
                            resetRecord(1);
                            resetRecord(0);
                            resetRecord(2);
                            Dialog.ask(0, 1, strings[89].toCharArray(), strings[88].toCharArray(), fonts[fontValue],
                                    this, 1);
                            return;
                        }
                        break;
                    case 90:
                        enterScreen((byte) 9, (byte) 5, 0, true);
                        return;
                    case 91:
                        loadRecord(2);
                        enterScreen((byte) 11, (byte) 4, 7, true);
                        return;
                    case 101:
                        enterScreen((byte) 12, (byte) 4, 6, true);
                        return;
                    case 116:
                        enterScreen((byte) 10, (byte) 4, 8, true);
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    // Returns to the paused battle.
    private void resumeBattle() {
        inputEnabled = false;
        lastTickTime = gameTime;
        setNextState((byte) 3);
        setBattleState(savedBattleState);
        inputEnabled = true;
    }

    private void openHelp() {
        Dialog.ask(0, 1, strings[121].toCharArray(), strings[15].toCharArray(), fonts[fontText], this, 4);
    }

    private void openAbout() {
        Dialog.ask(0, 1, strings[114].toCharArray(), strings[16].toCharArray(), fonts[fontText], this, 4);
    }

    // Asks for confirmation, then opens the external link.
    private void openLink() {
        saveSnapshot();
        try {
            int answer = Dialog.ask(1, 1, strings[Mid.linkTextId].toCharArray(), strings[9].toCharArray(),
                    fonts[fontText], this, 3);
            if (answer == 1) {
                launchUrl();
                return;
            }
            this.restoreSnapshot(0);
        } catch (Exception e) {
            this.restoreSnapshot(0);
        }
    }

    // Asks whether to quit; on yes the main loop stops.
    private void confirmQuit() {
        saveSnapshot();
        int answer = Dialog.ask(1, 1, strings[31].toCharArray(), null, fonts[fontText], this, 48);
        if (answer == 1) {
            running = false;
            return;
        }
        this.restoreSnapshot(0);
    }

    private void openVersion() {
        countMedal(1);
        saveRecord(1);
        Dialog.ask(0, 1, new StringBuffer().append(strings[0]).append("\nV ").append(Mid.version).append(strings[18])
                .toString().toCharArray(), strings[17].toCharArray(), fonts[fontText], this, 4);
    }

    private void disableSound() {
        Mid.soundEnabled = false;
        Sound.releaseAll();
        if (saveSlot >= 0) {
            this.restoreSnapshot(0);
            return;
        }
        setNextState((byte) 1);
    }

    private void enableSound() {
        if (!Mid.soundEnabled) {
            Mid.soundEnabled = true;
            if (saveSlot >= 0) {
                playSound(menuMusic, true, true, false);
            }
        }
        if (saveSlot >= 0) {
            this.restoreSnapshot(0);
            return;
        }
        setNextState((byte) 1);
    }

    private static void toggleSound() {
        Mid.soundEnabled = !Mid.soundEnabled;
    }

    private void handleBattleKey(char key) {
        if (battleState == 3) {
            return;
        }
        if (battleState == 0) {
            if (key == '5') {
                setBattleState((byte) 1);
                lastTickTime = gameTime;
            }
            return;
        }
        switch (key) {
            case '\u0001':
                this.abortGame();
                break;
            case '\u0002':
            case '5':
                pushAction((byte) 4);
                return;
            case '\u0003':
            case '4':
                pushAction((byte) 2);
                return;
            case '\u0004':
            case '6':
                pushAction((byte) 3);
                return;
            case '\u0005':
            case '2':
                pushAction((byte) 0);
                return;
            case '\u0006':
            case '8':
                pushAction((byte) 1);
                return;
            default:
                break;
        }
    }

    // Main loop: fixed 40 ms logic steps, repaint when at least one step ran.
    public final void run() {
        keypad.reset();
        lastFrameClock = System.currentTimeMillis();
        frameAccumulator = 0;
        running = true;
        while (running) {
            needsRepaint = false;
            frameAccumulator = (int) (frameAccumulator + frameDelta());
            while (frameAccumulator >= 40 && running) {
                needsRepaint = true;
                try {
                    inProcess = true;
                    this.updateGame();
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Exception in process function: ").append(e)
                            .toString());
                    inProcess = false;
                }
                inProcess = false;
                frameAccumulator -= 40;
            }
            if (needsRepaint) {
                this.repaint();
                this.serviceRepaints();
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.stop();
    }

    public final void stop() {
        keypad.reset();
        Sound.releaseAll();
        unloadAll();
        setNextState((byte) -1);
        this.applyPendingState();
    }

    public static final long frameDelta() {
        long now = System.currentTimeMillis();
        long delta = now - lastFrameClock;
        lastFrameClock = now;
        totalElapsed += delta;
        if (delta < 160L) {
            return delta;
        }
        return 160L;
    }

    // Splits on the separator; empty parts become null.
    public static String[] splitString(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int index = text.indexOf(separator);
        while (index >= 0) {
            String part = text.substring(start, index);
            if (part.equals("")) {
                part = null;
            }
            parts.addElement(part);
            start = index + 1;
            index = text.indexOf(separator, start);
        }
        String last = text.substring(start, text.length());
        if (last.equals("")) {
            last = null;
        }
        parts.addElement(last);
        String[] result = new String[parts.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }

    private static void launchUrl() throws Exception {
        Mid.instance.platformRequest(Mid.linkUrl);
        running = false;
        needsRepaint = false;
        exitRequested = true;
    }
}
