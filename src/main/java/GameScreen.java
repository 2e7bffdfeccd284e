/*
 * Runs the main in-game screen: the static byte state routes each frame's update, render and key
 * handling to map play, scripted events, the bag, dialogs, the menu, saving, game over and the
 * ending. Map loading runs on a separate thread through run(), which picks its work from loadMode
 * and shows a progress bar in state 81 until it sets the next state. Events are read from
 * /event/event_<id>.dat into a vector of GameState steps, which states 98 and 97 run and advance
 * one at a time. Sprites live in two static vectors: sprites is used for updating and
 * sortedSprites for drawing in screen-Y order. Sprites, exits and trigger points are read from
 * /mapInfo/mapInfo_<id>.dat.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主场景。 处理地图渲染、精灵管理、事件触发、背包菜单、战斗逻辑，
 * 管理 state 编码的多种状态及屏幕切换。
 */
public final class GameScreen extends GameCore implements Runnable {

  // 地图ID
  private int mapId = 2;
  // 地图名称
  private String mapName = "";
  // 地图类型
  private static int mapType = 1;
  // 检测点/出口坐标X
  private static short tileX = -1;
  // 检测点/出口坐标Y
  private static short tileY;
  // 游戏里主角
  public static PlayerUnit player = null;
  // BOSS
  public Turret2 bossSprite = null;
  // 按y坐标排序的精灵集合
  private static Vector sortedSprites;
  // 全部精灵的集合
  private static Vector sprites;
  // 地图canvas对象
  public static TileMap camera = null;
  // 当前场景状态码，控制渲染与输入路由
  public static byte state = 4;
  // 选择箭头图
  public static Image selectArrowImage;
  // 地图出口集合
  private Vector exits;
  // 地图事件触发点集合
  private Vector spawns;
  // 瓦片图像数组
  public static Image[] tileImages;
  // 特效集合
  public static Vector effects;
  // 事件集合
  private Vector events;
  // 事件序号
  public int eventIndex;
  // 当前事件
  private GameState currentEvent;
  // 地图界面（按0键打开）
  private MiniMap miniMap;
  // 事件完成标记，按事件ID索引，1=已完成
  public static byte[] eventsDone = new byte[256];
  // 按精灵存档序号记录的标记，非0的精灵不再加载
  public static byte[] actorsGone = new byte[256];
  // 按精灵槽位保存的状态值
  public static byte[] slotActions = new byte[50];
  // ===== 屏幕特效 =====
  // 子弹/特效集合
  public static Vector screenEffects = new Vector();
  // 光标图
  public static Image cursorImage;
  // 阴影遮罩图（外层）
  private static Image darkMaskImage;
  // 阴影遮罩图（内层）
  private static Image darkMaskImage2;
  // five 图
  public static Image fiveImage;
  // 阴影遮罩是否激活
  private static boolean darkMaskOn;
  // 阴影闪烁帧
  public static boolean darkMaskFlash;
  // 阴影闪烁计时器
  private static int darkMaskTimer;
  // 射击准星图
  private Image gunShootImage;
  // 待触发的事件数据
  private static EventData pendingEvent;
  // 射击目标X（世界坐标）
  public static int shootX;
  // 射击目标Y（世界坐标）
  public static int shootY;
  // 是否显示了血量条
  private static boolean bossBarShown;
  // 血量条背景图
  private static Image bossBarImage;
  // 血量条填充图
  private static Image bossBarFill;
  // 浮动消息文字
  private String messageText;
  // 消息图片
  private Image messageImage;
  // 消息已显示的帧数
  private int messageTimer;
  // 是否正在显示消息
  private boolean messageShowing;
  // ui1 图像
  private Image ui1Image;
  // ui2 图像
  private Image ui2Image;
  // ui3 图像
  private Image ui3Image;
  // 背包菜单背景图
  private Image bagMenuImage;
  // 背包菜单小物品贴图
  private Image smallItemsImage;
  // 背包/暂停界面对话框背景
  private Image dialogImage;
  // 当前装备物品所在格子的标记图
  private Image equipSelectImage;
  // 数字贴图（用于背包物品数量）
  private Image numberImage;
  // 背包中的当前光标
  private int bagCursor;
  // 物品说明文字
  private String itemInfo;
  // 是否闪烁危险提示
  private boolean dangerFlash;
  // 危险提示闪烁计时器
  private int dangerTimer;
  // 枪里子弹
  public static Image bulletImage;
  // 主角开过枪
  public static boolean shotFired;
  // 小提示
  public static Image tipImage;
  // 危险提示
  private Image dangerImage;
  // 结局图片
  private Image endImage;
  // 游戏结束，图片
  private static Image gameOverImage;
  // 游戏结束画面计数器
  private int flashCounter;
  // 背包确认对话框文字
  private String dialogText;
  // 结局画面计数器
  private int endTimer;
  // 背包界面对话框，是否继续
  private boolean dialogYes;
  // 淡出的透明度
  private int fadeAlpha;
  // 主菜单
  private static MainMenu menuScreen;
  // 保存当前状态
  private static byte savedState;
  // 处理存档跟读档的状态
  private ListScreen saveScreen;
  // 读档时传入的数据
  private MapData saveData;
  // 加载方式
  private String loadMode;
  // 加载进度
  private static int loadStage;
  // 新地图的初始位置X
  private short savedTileX;
  // 新地图的初始位置Y
  private short savedTileY;
  // 首次按确认键时的提示标记
  private static byte hintFlagA = 1;
  // 首次在瞄准状态按确认键时的提示标记
  private static byte hintFlagB = 1;
  /**
   * flagC through flagF, like the two hint flags, are written into the save data in state 76,
   * restored by the load branch of run() and set back to 1 when a new game starts; nothing else in
   * this class reads them.
   */
  public static byte flagC = 1;
  public static byte flagD = 1;
  private static byte flagE = 1;
  private static byte flagF = 1;
  // 弹药购买对话框背景
  private static Image dialogBgImage = loadImage("dailog2");
  // 弹药购买对话框的选项
  private int dialogChoice = 0;

  /**
   * 加载 BOSS 血量条图像并显示。
   */
  public static void loadBossBar() {
    // Raising the flag makes drawWorld draw the bar frame and the Monster.bossBarWidth fill on the
    // next render, so both images must be non-null while the flag is up.
    bossBarShown = true;
    bossBarImage = loadImage("bossHPBar");
    bossBarFill = loadImage("bossHP");
  }

  /**
   * 释放 BOSS 血量条图像并隐藏。
   */
  public static void unloadBossBar() {
    // Also reached through release() and reset(), so changing maps or leaving the game hides the
    // bar.
    bossBarShown = false;
    bossBarImage = null;
    bossBarFill = null;
  }

  // ====================================================================
  // 构造与初始化
  // ====================================================================

  /** 是否启用周期伤害。 */
  private boolean periodicDamage;
  /** 周期计数器，达到 damageInterval 时扣血。 */
  private int damageTimer;
  /** 周期帧数。 */
  private int damageInterval;

  /**
   * 设置或关闭周期伤害。
   */
  public final void setPeriodicDamage(boolean enable, int delay) {
    // The delay is halved into update calls: a delay of 40 gives an interval of 20, so updateGame
    // takes 10 health from the player every 20 updates while the flag is on.
    damageInterval = delay / 2;
    // Restarting the counter makes the first hit come a full interval after enabling.
    damageTimer = 0;
    periodicDamage = enable;
  }

  /**
   * 设置或关闭危险提示闪烁。
   */
  public final void setDangerFlash(boolean enable) {
    // With the flag on, drawWorld shows the danger image for 3 of every 9 rendered frames:
    // dangerTimer values 1 to 3 draw it, 4 to 8 do not, and 9 resets the timer to 0.
    dangerFlash = enable;
    dangerTimer = 0;
  }

  // 显示短暂的提示消息
  private void showMessage(String text) {
    // render() draws the box for 19 frames (messageTimer 1 to 19) and drops it when the timer
    // reaches 20, so the duration counts render calls, not update calls.
    messageImage = loadImage("dailog2");
    messageText = text;
    messageTimer = 0;
    messageShowing = true;
  }

  /** 背包界面按 * 键的次数。 */
  private int shootCount;
  /** 是否处于暂停地图逻辑的事件中。 */
  public boolean inEvent;
  /** 当前事件ID。 */
  int eventId;
  /**
   * 下一帧触发主角所在格的事件。
   */
  private boolean walkPending;
  /**
   * 下一帧使用出口切换地图。
   */
  private boolean actionPending;

  /**
   * Runs on the worker thread started by the constructors, changeMap or useExit; loadMode selects
   * one of four branches, and each one sets loadStage to 3 so the loading bar starts again from
   * the same width.
   */
  public final void run() {
    if (loadMode.equals("load")) {// 从存档加载
      loadStage = 3;
      screenEffects = new Vector();// 清空屏幕特效
      effects = new Vector();// 清空子特效
      loadUiImages();// 加载所有 UI 图像
      // The tile image table is recreated with 50 slots on every load path.
      tileImages = new Image[50];// 初始化 tile 图像数组
      sortedSprites = new Vector();// 初始化排序精灵集合
      sprites = new Vector();// 初始化精灵集合
      // The flag arrays from the save become the live arrays, so later markEventDone calls write
      // into the same arrays the save object held.
      eventsDone = saveData.eventsDone;
      actorsGone = saveData.actorsGone;
      slotActions = saveData.slotActions;
      mapId = saveData.mapId;// 地图ID
      // Position, health, facing, item ids and weapon come from the save; 18 and 54 are passed
      // exactly as in the new-game branch.
      player = new PlayerUnit(saveData.playerX, saveData.playerY, (byte) 18, (byte) 54,
          saveData.playerHealth, saveData.playerFacing, saveData.itemIds, saveData.weaponId);
      // No sprite is drawn highlighted until a target is set again. The loop below restores counts
      // and loaded rounds by position, so the save's itemCounts and itemRounds must list items in
      // the same order as the player's item vector.
      player.target = null;
      // 读取背包内所有物品的数量和装填的弹药
      for (int i = 0; i < ((Vector) player.getItems()).size(); i++) {
        // 置当前使用数量
        player.getItemAt(i).count = saveData.itemCounts[i];
        // 置装填的弹药
        player.getItemAt(i).rounds = (short) saveData.itemRounds[i];
      }
      // The map is read only after the player exists and the flag arrays are restored, because
      // loadMapInfo consults actorsGone and slotActions; the player is appended after the map's
      // sprites, so in this path it is updated last.
      loadMapInfo();
      sprites.addElement(player);
      addTopSprite(player);
      // 初始化这些数据
      TileMap.setCameraX(saveData.cameraX);
      TileMap.setCameraY(saveData.cameraY);
      // Restores the darkness overlay, reloading both mask images when it was on.
      setDarkMask(saveData.darkMaskOn);
      hintFlagA = saveData.hintFlagA;
      hintFlagB = saveData.hintFlagB;
      flagC = saveData.flagC;
      flagD = (byte) saveData.flagD;
      flagE = (byte) saveData.flagE;
      flagF = (byte) saveData.flagF;
      // The save snapshot is dropped once its fields have been read.
      saveData = null;
      // 切换到地图界面
      setState((byte) 96);
    } else if (loadMode.equals("eventChangeMap")) {
      try {
        loadStage = 3;
        // Used by changeMap while an event runs: the player object and its items are kept, and
        // only effects, tiles, sprite images and the map are rebuilt.
        screenEffects.removeAllElements();
        screenEffects = new Vector();
        player.recalcAim();
        player.target = null;
        // 清理粒子特效
        effects.removeAllElements();
        effects = new Vector();
        // Old tile images are nulled before the array is replaced so they can be collected before
        // the new map loads.
        for (int i = 0; i < tileImages.length; i++) {
          tileImages[i] = null;
        }

        tileImages = new Image[50];
        // release() must run before the sprite vectors are replaced, because it unloads the images
        // of the sprites still held in them.
        release();// 释放图像
        sortedSprites = new Vector();
        sprites = new Vector();
        // 加载地图数据
        loadMapInfo();
        // 摄像机移动到savedTileX和savedTileY
        TileMap.setCameraX(savedTileX);
        TileMap.setCameraY(savedTileY);
        // State 97 advances to the next step of the event that asked for the map change instead of
        // going back to free play.
        setState((byte) 97);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (loadMode.equals("new")) {
      // 初始化背包的英雄数据
      try {
        // A new game brings back both first-press hints and resets the four other saved flags.
        hintFlagA = 1;
        hintFlagB = 1;
        flagC = 1;
        flagD = 1;
        flagE = 1;
        flagF = 1;
        loadStage = 3;
        screenEffects = new Vector();
        effects = new Vector();
        loadUiImages();
        tileImages = new Image[50];
        sortedSprites = new Vector();
        sprites = new Vector();
        // The player starts with items 1, 2 and 3 and twelve empty slots, health 0x64 (100),
        // facing 4 and weapon 1.
        short[] items = new short[] {1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        player = new PlayerUnit((short) 0, (short) 0, (byte) 18, (byte) 54, (byte) 0x64,
            (byte) 0x04, items, (byte) 1);
        // No map is read in this branch; the game goes straight into event 1 through loadEvent.
        player.target = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
      // 直接播放事件id为1的剧情开始游戏
      loadEvent((short) 1);
    }
    // Used by useExit after it has replaced tileX and tileY with the exit's destination tile.
    if (loadMode.equals("change")) {
      loadStage = 3;
      screenEffects.removeAllElements();
      screenEffects = new Vector();
      effects = new Vector();
      for (int i = 0; i < tileImages.length; i++) {
        tileImages[i] = null;
      }
      tileImages = new Image[50];
      release();
      sortedSprites = new Vector();
      sprites = new Vector();
      // 主角移动到tileX,tileY
      player.posX = (short) (tileX * tileSize);
      player.posY = (short) (tileY * tileSize - 10);
      player.target = null;
      // 记录新地图的初始位置
      savedTileX = (byte) tileX;
      savedTileY = (byte) tileY;
      // In this path the player is added before the map's sprites, so it comes first in the update
      // order.
      sprites.addElement(player);
      addTopSprite(player);
      loadMapInfo();
      // State 96 resumes free play, which also clears the player's script and gives the camera
      // back to it.
      setState((byte) 96);
    }
  }

  /**
   * 设置阴影遮罩。
   */
  public static void setDarkMask(boolean enable) {
    // Enabling loads both mask images and clears the flash so the outer image is drawn first;
    // drawWorld checks darkMaskOn before touching the images, so disabling may null them.
    if (enable) {
      darkMaskImage = loadImage("showDom");
      darkMaskImage2 = loadImage("showDom2");
      darkMaskFlash = false;
      darkMaskTimer = 0;
      darkMaskOn = true;
    } else {
      darkMaskImage = null;
      darkMaskImage2 = null;
      darkMaskOn = false;
    }
  }

  /**
   * State 81 shows the loading bar until run() on the new thread moves on to state 96.
   */
  public GameScreen(MapData saveDataPack) {
    saveData = saveDataPack;
    state = 81;
    loadStage = 3;
    loadMode = "load";
    // The thread runs run() with loadMode "load", rebuilding the game from the save snapshot.
    new Thread(this).start();
  }

  // 用于游戏开始时的新建
  public GameScreen() {
    // A new game also shows the loading screen; run() then starts event 1 instead of loading a
    // map.
    state = 81;
    loadStage = 3;
    loadMode = "new";
    new Thread(this).start();
  }

  /**
   * 加载指定事件：读取事件数据 → 创建 GameState 链表 → 切入 eventImpl（状态98）。
   *
   * @param id 事件ID。
   */
  final void loadEvent(short id) {
    // eventId is kept for state 97, which checks it again when the last step ends, and for the
    // menu, which plays sound 4 when it closes during event 3.
    eventId = id;
    // 这些事件进行时暂停地图逻辑更新
    if (eventId == 49 || eventId == 57 || eventId == 60 || eventId == 30 || eventId == 31) {
      // For these five ids inEvent stops updateGame from probing triggers, updating sprites and
      // scrolling; only state 97 clears it, once the event ends.
      inEvent = true;
    }
    // The event file is read from /event/event_<id>.dat, parsed by EventData.read, and its stream
    // closed afterwards.
    DataInputStream dis = new DataInputStream(
        getClass().getResourceAsStream("/event/event_" + id + ".dat"));
    EventData ev = EventData.read(id, dis);
    try {
      dis.close();
    } catch (Exception x) {
      x.printStackTrace();
    }
    // loadEvents turns the event into an ordered vector of GameState steps; each step gets a back
    // reference to this screen and is reset before state 98 runs it.
    events = ev.loadEvents();
    // 从第一个事件开始执行
    eventIndex = 0;
    currentEvent = (GameState) events.elementAt(eventIndex);
    currentEvent.game = this;
    currentEvent.reset();
    // In state 98 each update calls the step's update and then updateGame, and key presses go to
    // the step.
    setState((byte) 98);
  }

  /**
   * 切换地图：设置状态 → 设置新地图数据 → 启动加载线程。
   *
   * @param newMapId 新地图ID。
   * @param nx 新地图中玩家X。
   * @param ny 新地图中玩家Y。
   * @param sx 新地图的摄像机X。
   * @param sy 新地图的摄像机Y。
   */
  final void changeMap(int newMapId, short nx, short ny, short sx, short sy) {
    // loadStage 0 and state 81 switch rendering to an empty loading bar at once, before the worker
    // thread starts.
    loadStage = 0;
    state = 81;
    mapId = newMapId;
    tileX = nx;
    tileY = ny;
    // The player is placed at nx, ny as given, and tileX and tileY carry the same values, unlike
    // the change branch, where they hold tile indexes.
    player.posX = tileX;
    player.posY = tileY;
    // sx and sy are stored for run(), which moves the camera there after the new map is loaded.
    savedTileX = sx;
    savedTileY = sy;
    loadMode = "eventChangeMap";
    new Thread(this).start();
  }

  // ====================================================================
  // 精灵管理
  // ====================================================================
  /**
   * 判断事件是否已完成。
   *
   * @param id 事件ID。
   * @return true=已通过 markEventDone 标记，事件不可再触发。
   */
  private boolean isEventDone(short id) {
    // Event ids index a 256-entry array, so an id outside 0 to 255 throws
    // ArrayIndexOutOfBoundsException; only the value 1 counts as done.
    return eventsDone[id] == 1;
  }

  /**
   * 修改已存在精灵的属性。 若 id=999 表示主角精灵，其他数字 id 表示事件数据中标记的精灵引用。
   *
   * @param actorType 精灵类别 ID。
   * @param npcId 目标精灵标识。999=主角。
   * @param action 新动作。
   * @param camFlag 跟随摄像机标记（0=不跟随，1=跟随）。
   * @param script 新脚本数据。
   * @param actionSeq 新动作序列。
   * @param wakeFlag 1=唤醒。
   * @param health 新HP。
   * @param damage 新攻击力。
   * @param walkSpeed 新移动速度。
   */
  final void updateSpriteState(int actorType, int npcId, int action, int camFlag, byte[] script,
      byte[] actionSeq, int wakeFlag, int health, int damage, int walkSpeed) {
    // A health or damage of 0 keeps the current value and a null script or sequence keeps the
    // current one, while walkSpeed, actorType and the action are always overwritten.
    GameActor sp = null;
    // The id 999 selects the player directly instead of searching the sprite vector.
    if (npcId == 999) {
      sp = player;
      if (camFlag == 0) {
        sp.followsCamera = false;
      } else {
        sp.followsCamera = true;
      }
      if (wakeFlag == 1) {
        sp.wake();
      }
      if (health != 0) {
        sp.health = (short) health;
      }
      if (damage != 0) {
        sp.damage = (short) damage;
      }
      sp.walkSpeed = (byte) walkSpeed;
      sp.actorType = (byte) actorType;
      sp.onKey(action);
      if (script != null) {

        sp.setScript(script);
      }
      if (actionSeq != null) {
        sp.frameSeq = actionSeq;
      }
    } else {
      // The search does not stop at the first match: every sprite in sprites with this npcId gets
      // the same changes, and none is changed if no id matches.
      for (int i = 0; i < sprites.size(); i++) {
        if (((GameActor) sprites.elementAt(i)).npcId == npcId) {
          sp = (GameActor) sprites.elementAt(i);
          if (camFlag == 0) {
            sp.followsCamera = false;
          } else {
            sp.followsCamera = true;
          }
          if (wakeFlag == 1) {
            sp.wake();
          }
          if (health != 0) {
            sp.health = (short) health;
          }
          if (damage != 0) {
            sp.damage = (short) damage;
          }
          sp.walkSpeed = (byte) walkSpeed;
          sp.actorType = (byte) actorType;
          sp.onKey(action);
          if (script != null) {
            sp.setScript(script);
          }
          if (actionSeq != null) {
            sp.frameSeq = actionSeq;
          }
        }
      }
    }
  }

  /**
   * 向地图添加新精灵。 根据 actorType 创建对应精灵子类，设置位置、脚本、行为标记和奖励事件引用。
   *
   * @param actorType 精灵类别 ID（0~13=各子类，100=主角）。
   * @param npcId 精灵标识。
   * @param px 世界X坐标（像素）。
   * @param py 世界Y坐标（像素）。
   * @param dropFlag 敌人掉落标记。
   * @param action 初始动作。
   * @param posMode 位置模式（1~4=放到屏幕边缘）。
   * @param camFlag 跟随摄像机标记。
   * @param script 精灵行动脚本。
   * @param actionSeq 精灵动画动作序列。
   * @param wakeFlag 唤醒标记。
   * @param health HP。
   * @param damage 攻击力。
   * @param walkSpeed 移动速度。
   * @param eventIds 奖励事件ID数组。
   * @param eventId 关联的事件ID。
   * @param slot 槽位。
   */
  final void addSprite(int actorType, int npcId, int px, int py, int dropFlag, int action,
      int posMode, int camFlag, byte[] script, byte[] actionSeq, int wakeFlag, int health,
      int damage, int walkSpeed, String[] eventIds, short eventId, short slot) {
    // actorType picks the sprite class with the same table as loadMapInfo; 100 reuses the player
    // and marks it inactive, and any other value leaves sp null.
    GameActor sp = null;
    switch (actorType) {
      case 0:
        sp = new MoveSkill((short) npcId);
        break;
      case 1:
        sp = new Enemy((short) npcId);
        // Only types 1 and 2 read dropFlag: 0 means no drops, any other value means drops.
        if (dropFlag == 0) {
          ((Enemy) sp).dropsItems = false;
        } else {
          ((Enemy) sp).dropsItems = true;
        }
        break;
      case 2:
        sp = new Chaser((short) npcId);
        if (dropFlag == 0) {
          ((Enemy) sp).dropsItems = false;
        } else {
          ((Enemy) sp).dropsItems = true;
        }
        break;
      case 3:
      case 4:
      case 5:
        sp = new SkillEffect((short) npcId);
        break;
      case 6:
      case 8:
        sp = new ChaseMonster((short) npcId);
        break;
      case 7:
        // boss
        bossSprite = new Turret2((short) npcId);
        sp = bossSprite;
        break;
      case 9:
        sp = new Monster((short) npcId);
        break;
      case 10:
        sp = new Soldier((short) npcId);
        break;
      case 11:
        sp = new Turret((short) npcId);
        break;
      case 12:
        sp = new Turret3((short) npcId);
        break;
      case 13:
        sp = new AreaSkill((short) npcId);
        break;
      case 100:
        // 主角
        sp = player;
        player.active = false;
        break;
    }
    // An empty first entry means no reward events; otherwise each id is parsed with
    // Short.parseShort, which throws on non-numeric text, its file is read, and only events not
    // yet done are attached.
    if (!eventIds[0].equals("")) {
      Vector evts = new Vector();
      EventData[] ids;
      for (int i = 0; i < eventIds.length; i++) {
        ids = new EventData[eventIds.length];
        ids[i] =
            EventData.read(Short.parseShort(eventIds[i]),
                new DataInputStream(getClass().getResourceAsStream(
                    "/event/event_" + Short.parseShort(eventIds[i]) + ".dat")));
        if (!isEventDone(ids[i].getEventId())) {
          evts.addElement(ids[i]);
        }
      }
      sp.attachments = evts;
    }
    // A non-zero eventId fills the sprite's single attachment, read the same way but without the
    // done check.
    if (eventId != 0) {
      sp.attachment =
          EventData.read(eventId, new DataInputStream(
              getClass().getResourceAsStream("/event/event_" + eventId + ".dat")));
    }
    sp.slot = slot;
    // 按 posMode 把精灵放到屏幕边缘
    switch (posMode) {
      // Modes 1 to 4 replace one coordinate to put the sprite at the top of the view, below its
      // bottom, left of its left edge or at its right edge, TileMap.x and TileMap.y being the view
      // origin in world pixels; with TileMap.y 100, screenHeight 320 and a sprite 40 high, mode 2
      // gives py 460.
      case 1:
        py = TileMap.y;
        break;
      case 2:
        py = TileMap.y + screenHeight + sp.getHeight();
        break;
      case 3:
        px = TileMap.x - sp.getWidth();
        break;
      case 4:
        px = TileMap.x + screenWidth;
        break;
    }
    if (camFlag == 0) {
      sp.followsCamera = false;
    } else {
      sp.followsCamera = true;
    }
    if (wakeFlag == 1) {
      sp.wake();
    }
    if (health != 0) {
      sp.health = (short) health;
    }
    if (damage != 0) {
      sp.damage = (short) damage;
    }
    sp.walkSpeed = (byte) walkSpeed;
    sp.actorType = (byte) actorType;
    sp.setPosX(px);
    sp.setPosY(py);
    sp.onKey(action);
    if (script != null) {
      sp.setScript(script);
    }
    if (actionSeq != null) {
      sp.frameSeq = actionSeq;
    }
    // The sprite goes only into sprites, so it is updated each frame but drawWorld does not paint
    // it until it is also passed to addTopSprite.
    sprites.addElement(sp);
  }

  /**
   * 从地图数据文件加载地图渲染信息和精灵列表。 读取地图文件头 → 创建 TileMap → 读取精灵列表并挂载奖励事件 → 跳过已标记的精灵。
   */
  private void loadMapInfo() {
    // The file is read strictly in order: header, trigger points, exits, then sprite records;
    // every field must be consumed in sequence, since no record length allows skipping ahead.
    DataInputStream dis =
        new DataInputStream(
            getClass().getResourceAsStream("/mapInfo/mapInfo_" + mapId + ".dat"));
    try {

      // Header: a map type byte, a second byte that forces type 0 when non-zero, a tileset id,
      // then a length byte and that many UTF-8 bytes of map name.
      mapType = dis.readByte();
      // loadStage feeds the loading bar of state 81, drawn loadStage*6 pixels wide: stage 20 gives
      // 120 pixels, stage 40 gives 240.
      loadStage = 20;
      int v = dis.readByte();
      if (v != 0) {
        mapType = 0;
      }
      byte tId = dis.readByte();
      loadStage = 21;
      int len = dis.readByte();
      byte[] b = new byte[len];
      dis.read(b);
      mapName = new String(b, "UTF-8");
      // The TileMap gets the map id, type, tileset and the start position in savedTileX and
      // savedTileY; the last argument 8 is passed as given.
      camera = new TileMap(mapId, mapType, tId, savedTileX, savedTileY, 8);
      loadStage = 22;
      int i, j;
      // 事件触发点
      int count = dis.readByte();
      spawns = new Vector(count);
      for (i = 0; i < count; i++) {
        b = new byte[2];
        dis.read(b);
        spawns.addElement(new EventRef(GameCore.bytesToShort(b), dis.readByte(), dis.readByte()));
      }
      loadStage = 23;
      // 出口
      count = dis.readByte();
      exits = new Vector(count);
      for (i = 0; i < count; i++) {
        exits.addElement(new SpriteFrame(dis.readByte(), dis.readByte(), dis.readByte(),
            dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte()));
      }
      loadStage = 24;
      // 精灵
      int moveNum = dis.readByte();
      for (i = 0; i < moveNum; i++) {
        // The bar advances one stage per sprite and stops at 30; the eighth sprite (i 7) would
        // give 31, which is capped to 30.
        if ((loadStage = 24 + i) >= 30) {
          loadStage = 30;
        }
        b = new byte[2];
        dis.read(b);
        short saveIndex = GameCore.bytesToShort(b);
        int type = dis.readByte();
        GameActor sp = null;
        switch (type) {
          case 0:
            sp = new MoveSkill((short) dis.readByte());
            break;
          case 1:
            sp = new Enemy((short) dis.readByte());
            break;
          case 2:
            sp = new Chaser((short) dis.readByte());
            break;
          case 3:
          case 4:
          case 5:
            sp = new SkillEffect((short) dis.readByte());
            break;
          case 6:
          case 8:
            sp = new ChaseMonster((short) dis.readByte());
            break;
          case 7:
            sp = new Turret2((short) dis.readByte());
            break;
          case 9:
            sp = new Monster((short) dis.readByte());
            break;
          case 10:
            sp = new Soldier((short) dis.readByte());
            break;
          case 11:
            sp = new Turret((short) dis.readByte());
            break;
          case 12:
            sp = new Turret3((short) dis.readByte());
            break;
          case 13:
            sp = new AreaSkill((short) dis.readByte());
            break;
        }
        // A save index of 0 marks the sprite as untracked; any other value tracks it under that
        // index in actorsGone.
        if (saveIndex == 0) {
          sp.tracked = false;
        } else {
          sp.tracked = true;
        }
        sp.saveIndex = saveIndex;
        b = new byte[2];
        dis.read(b);
        sp.setPosX(GameCore.bytesToShort(b));
        b = new byte[2];
        dis.read(b);
        sp.setPosY(GameCore.bytesToShort(b));
        // The stored direction is offset by 4, so a stored 0 becomes 4.
        sp.direction = (byte) (dis.readByte() + 4);
        // 敌人的掉落标记取自方向值
        if (sp.actorType == 1) {
          // For a sprite whose actorType is 1 the raw stored direction doubles as the drop flag: 0
          // means no drops.
          if (sp.direction - 4 == 0) {
            ((Enemy) sp).dropsItems = false;
          } else {
            ((Enemy) sp).dropsItems = true;
          }
        }
        sp.onKey(dis.readByte());
        j = dis.readByte();
        if (j == 1) {
          sp.wake();
        }
        b = new byte[2];
        dis.read(b);
        sp.health = GameCore.bytesToShort(b);
        b = new byte[2];
        dis.read(b);
        // The stored damage is halved: 40 in the file gives 20.
        sp.damage = (short) (GameCore.bytesToShort(b) / 2);
        sp.walkSpeed = dis.readByte();
        int len2 = dis.readByte();
        byte[] bb = new byte[len2];
        for (int k = 0; k < bb.length; k++) {
          bb[k] = dis.readByte();
        }
        sp.frameSeq = bb;
        b = new byte[2];
        dis.read(b);
        short eventId = GameCore.bytesToShort(b);
        // A non-zero id loads one event into attachment and closes its stream.
        if (eventId != 0) {
          DataInputStream ds =
              new DataInputStream(getClass().getResourceAsStream("/event/event_" + eventId + ".dat"));
          sp.attachment = EventData.read(eventId, ds);
          try {
            ds.close();
          } catch (Exception x) {
            x.printStackTrace();
          }
        }
        // Reward events are read by id, and events already marked done are not attached, so a
        // finished event stays off the sprite after a reload.
        short[] ids = new short[dis.readByte()];
        for (int i1 = 0; i1 < ids.length; i1++) {
          b = new byte[2];
          dis.read(b);
          ids[i1] = GameCore.bytesToShort(b);
        }
        EventData[] vs = new EventData[ids.length];
        // 绑定事件
        Vector evts = new Vector();
        for (int i1 = 0; i1 < ids.length; i1++) {
          vs[i1] =
              EventData.read(ids[i1], new DataInputStream(getClass().getResourceAsStream(
                  "/event/event_" + ids[i1] + ".dat")));
          if (!isEventDone(vs[i1].getEventId())) {
            evts.addElement(vs[i1]);
          }
        }
        sp.attachments = evts;
        b = new byte[2];
        dis.read(b);
        short slot = GameCore.bytesToShort(b);
        sp.slot = slot;
        // A non-zero slot overrides the stored action with slotActions[slot] and replaces the
        // sequence with that single value; the slot must be below 50, the size of slotActions.
        if (slot != 0) {
          sp.onKey(slotActions[slot]);
          sp.frameSeq = new byte[] {slotActions[slot]};
        }
        // 未被标记的精灵才加入地图
        if (actorsGone[saveIndex] == 0) {
          // Sprites marked in actorsGone are still built, their event files read, but left off the
          // map; this method never adds sprites to sortedSprites.
          sprites.addElement(sp);
        }
      }
      loadStage = 40;
      // After all records are read the bar holds at stage 40 for at least 500 ms before the stream
      // closes.
      Thread.sleep(500);
      dis.close();
    } catch (Exception e) {
      // Any read failure, a missing resource included, is reported through setLoadFailed with code
      // 1 and the map id.
      setLoadFailed(1, "read mapInfo exception  id is ： " + mapId);
      e.printStackTrace();
    }
  }



  // 加载UI图片
  private void loadUiImages() {
    // Loads the HUD, cursor, aiming, bag marker, digit, bullet, tip and danger images on the load
    // and new paths; reset() nulls them again.
    ui1Image = loadImage("ui1");
    ui2Image = loadImage("ui2");
    ui3Image = loadImage("ui3");
    cursorImage = loadImage("cursor");
    gunShootImage = loadImage("gunShoot");
    selectArrowImage = loadImage("selectArrow");
    equipSelectImage = loadImage("E");
    numberImage = loadImage("number");
    bulletImage = loadImage("bullet");
    tipImage = loadImage("tip");
    fiveImage = loadImage("five");
    dangerImage = loadImage("danger");
  }

  /**
   * 处理地图出口触发：根据玩家朝向计算出口坐标，查找地图出口列表传送到目标地图。
   */
  private void useExit() {
    // Shows the loading bar first, then looks for the exit under tileX and tileY, which updateGame
    // left holding the pixel probe position.
    loadStage = 0;
    setState((byte) 81);
    player.recalcAim();
    int index = 0;
    // 轮询地图出口列表
    while (index < ((Vector) exits).size()) {
      SpriteFrame exitData;
      exitData = ((SpriteFrame) ((Vector) exits).elementAt(index));
      // Both probe values are divided by tileSize before comparing, so any pixel inside the exit's
      // tile matches.
      if (exitData.getTileX() == tileX / tileSize
          && exitData.getTileY() == tileY / tileSize) {
        mapId = exitData.getDestMapId();
        // 未付费时进入6号地图先弹出付费对话框
        if (GameCore.flag < 2 && mapId == 6) {
          // While GameCore.flag is below 2, heading for map 6 shows a dialog instead, and the
          // return leaves showDialog's state 65 in place of the load; SmsSender.trialMode chooses
          // between the two texts.
          if (SmsSender.trialMode == 1) {
            GameScreen
                .showDialog(
                    "医院里到底隐藏着什么秘密呢？强力武器、更加恐怖的怪物等着你来挑战。本游戏一次性收费4元，之后再无其他强制计费，需发送1条短信，4.00元/条，不含通信费，付费后可继续本次游戏（游戏自动存储）",
                    3, 1, 4, 0);
          } else {
            GameScreen
                .showDialog(
                    "医院里到底隐藏着什么秘密呢？强力武器、更加恐怖的怪物等着你来挑战。本游戏一次性收费4元，之后再无其他强制计费，需发送2条短信，2.00元/条，不含通信费，付费后可继续本次游戏（游戏自动存储）",
                    3, 1, 4, 0);
          }
          return;
        } else {
          // The destination tile replaces tileX and tileY, which the change branch of run() turns
          // back into pixels.
          tileX = (short) exitData.getDestX();
          tileY = (short) exitData.getDestY();
          break;
        }
      }
      index++;
    }
    // The change branch keeps the current player object and rebuilds everything else.
    loadMode = "change";
    // 开启线程进行地图资源切换
    new Thread(this).start();
  }

  // ====================================================================
  // 每帧游戏更新
  // ====================================================================

  /**
   * 判断指定位置是否有可触发的事件；该位置若有出口，则出口方向须与 direction 一致。
   *
   * @param tileX 位置X（像素）。
   * @param tileY 位置Y（像素）。
   * @param direction 主角朝向。
   * @return true=该位置有活跃的触发事件。
   */
  private boolean hasSpawnAt(int tileX, int tileY, int direction) {

    // A trigger counts only if its tile matches, its event is not done and player.isFree accepts
    // it; when an exit shares that tile, the exit's direction must also equal direction, or the
    // trigger is ignored.
    for (int i = 0; i < spawns.size(); i++) {
      EventRef ev = (EventRef) spawns.elementAt(i);
      if (ev.posX == tileX / tileSize && ev.posY == tileY / tileSize
          && !isEventDone(ev.data.getEventId()) && player.isFree(ev.data)) {
        boolean man = true;
        for (int i1 = 0; i1 < exits.size(); i1++) {
          SpriteFrame exit;
          exit = ((SpriteFrame) (exits).elementAt(i1));
          if (exit.getTileX() == tileX / tileSize
              && exit.getTileY() == tileY / tileSize) {
            if (exit.getDirection() == direction) {
              man = true;
            } else {
              man = false;
            }
            break;
          }
        }
        if (man) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * 判断指定格子前的出口是否在主角面朝方向。
   */
  private boolean hasExitAt(int tileX, int tileY, int direction) {
    // Returns true only for an exit on the probed tile whose direction equals direction; exits on
    // that tile facing another way are skipped.
    for (int i = 0; i < exits.size(); i++) {
      SpriteFrame exit;
      exit = ((SpriteFrame) (exits).elementAt(i));
      if (exit.getTileX() == tileX / tileSize
          && exit.getTileY() == tileY / tileSize) {
        if (exit.getDirection() == direction) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs one frame of map play: a trigger or exit queued on the last frame is handled first and
   * ends the frame, otherwise the facing probe, every sprite's update and camera scroll follow;
   * inEvent skips all of this, but periodic damage still applies.
   */
  private void updateGame() {
    if (!inEvent) {
      // walkPending was set by last frame's probe; the matching trigger is searched again here,
      // this time without the isFree check, and its event is started.
      if (walkPending) {
        walkPending = false;
        player.recalcAim();
        EventRef found = null;
        int i = 0;
        while (i < spawns.size()) {
          EventRef sp = (EventRef) spawns.elementAt(i);
          if (sp.posX == tileX / tileSize && sp.posY == tileY / tileSize
              && !isEventDone(sp.data.getEventId())) {
            found = sp;
            break;
          }
          i++;
        }
        Stage.showWorld = true;
        startEvent(found.data);
        return;
      }
      // An exit found on the last frame is used now through useExit, which starts the map change.
      if (actionPending) {
        actionPending = false;
        useExit();
        return;
      }

      //   ---- 正常游戏操作 ----
      switch (player.direction) {
        // Each facing from 4 to 7 probes one pixel point next to the player and pairs it with exit
        // direction 1 to 4; for facing 4 the point is the horizontal centre, one pixel above posY.
        // The point is written into the static tileX and tileY, which useExit reads later.
        case 4:
          tileX = (short) (player.getPosX() + player.getWidth() / 2);
          tileY = (short) (player.getPosY() - 1);
          if (hasSpawnAt(tileX, tileY, 1)) {
            // Triggers are not queued while an event runs or is advancing (states 98 and 97).
            if (state != 98 && state != 97) {
              walkPending = true;
            }
          } else if (hasExitAt(tileX, tileY, 1)) {
            actionPending = true;
          }
          break;
        case 5:
          tileX = (short) (player.getPosX() + player.getWidth() / 2);
          // For facing 5 the point is tileSize-5 pixels above posY; with a tileSize of 16 that is
          // 11 pixels.
          tileY = (short) (player.getPosY() - tileSize + 5);
          if (hasSpawnAt(tileX, tileY, 2)) {
            if (state != 98 && state != 97) {
              walkPending = true;
            }
          } else if (hasExitAt(tileX, tileY, 2)) {
            actionPending = true;
          }
          break;
        case 6:
          // For facing 6 the point is tileSize-5 pixels right of posX and 5 above posY.
          tileX = (short) (player.getPosX() + tileSize - 5);
          tileY = (short) (player.getPosY() - 5);
          if (hasSpawnAt(tileX, tileY, 3)) {
            if (state != 98 && state != 97) {
              walkPending = true;
            }
          } else if (hasExitAt(tileX, tileY, 3)) {
            actionPending = true;
          }
          break;
        case 7:
          // For facing 7 the point is at posX itself, 5 pixels above posY.
          tileX = (short) player.getPosX();
          tileY = (short) (player.getPosY() - 5);
          if (hasSpawnAt(tileX, tileY, 4)) {
            if (state != 98 && state != 97) {
              walkPending = true;
            }
          } else if (hasExitAt(tileX, tileY, 4)) {
            actionPending = true;
          }
          break;
      }

      // Every sprite, the player included, gets one update call in vector order.
      int i = 0;
      while (i < sprites.size()) {
        ((GameActor) sprites.elementAt(i)).update();
        i++;
      }
      // The camera follows only while the player's followsCamera is set; updateSpriteState with id
      // 999 and camFlag 0 clears it.
      if (player.followsCamera) {
        camera.scroll(player.direction, player.getScreenX(), player.getScreenY(), 4);
      }
    }
    // This block lies outside the inEvent check, so periodic damage continues during the five
    // special events.
    if (periodicDamage) {
      damageTimer++;
      if (damageTimer >= damageInterval) {
        player.takeHit(10, 0, 0, 0);
        damageTimer = 0;
      }
    }
  }

  /**
   * 启动事件：加载事件数据 → 创建状态链表 → 切换到事件实现（状态98）。
   *
   * @param ev 事件数据包。
   */
  private void startEvent(EventData ev) {
    // Works like loadEvent but with EventData already in memory, and it also sets Stage.showWorld
    // before entering state 98; a null ev throws NullPointerException at loadEvents.
    events = ev.loadEvents();
    // 从第一个事件开始执行
    eventIndex = 0;
    currentEvent = (GameState) events.elementAt(eventIndex);
    eventId = ev.getEventId();
    if (eventId == 49 || eventId == 57 || eventId == 60 || eventId == 30 || eventId == 31) {
      inEvent = true;
    }
    Stage.showWorld = true;
    currentEvent.game = this;
    currentEvent.reset();
    setState((byte) 98);
  }

  public static void setPendingEvent(EventData ev) {
    // The event starts on the next update through state 79, which calls startEvent; being static,
    // this needs no GameScreen reference.
    pendingEvent = ev;
    state = 79;
  }

  // 清除屏幕上的子弹与特效
  public static void clearScreen() {
    // Removes all bullets and particles in place, keeping the same vector objects.
    screenEffects.removeAllElements();
    effects.removeAllElements();
  }

  public static Vector getTopSprites() {
    return sortedSprites;
  }

  public static void removeTopSprite(GameActor sp) {
    sortedSprites.removeElement(sp);
  }

  public static void removeSprite(GameActor sp) {
    sprites.removeElement(sp);
  }

  public static void addTopSprite(GameActor newSp) {
    // Inserts before the first sprite with a greater screen Y, keeping sortedSprites ascending so
    // drawWorld paints lower sprites over higher ones; equal Y goes after existing ones, so Ys 10,
    // 30, 50 plus a new 30 give 10, 30, new 30, 50.
    if (sortedSprites.size() != 0) {
      for (int i = 0; i < sortedSprites.size(); i++) {
        if (newSp.getScreenY() < ((GameActor) sortedSprites.elementAt(i)).getScreenY()) {
          sortedSprites.insertElementAt(newSp, i);
          return;
        }
      }
    }
    sortedSprites.addElement(newSp);
  }

  private static SmsSender dialog;

  public static void showDialog(String s, int ci, int op, int swst, int type) {
    // The dialog is rendered and fed keys in state 65, and update() reads its state and type to
    // decide what follows.
    dialog = new SmsSender(s, ci, op, swst, type);
    state = 65;
  }

  /**
   * 心跳方法 逻辑核心
   */
  public final void update() {
    // Called once per frame; any exception is printed instead of propagating, so a failing frame
    // is dropped and the next one runs normally.
    try {
      switch (state) {
        // States 0, 73, 95 and 99 have no per-frame logic here; the menu and the bag react only to
        // key presses.
        case 0:
        case 73:
        case 95:
        case 99:
          break;
        case 65:
          // dialog.state 1 comes from the cancel key in onKeyPressed, and the type picks the way
          // out: 1 to the game-over screen (71), 2 to the menu (73), 3 back to the title, 4 back
          // to play (96).
          if (dialog.state == 1) {
            switch (dialog.type) {
              case 1:
                state = 71;
                System.out.println("cancel............................");
                dialog.release();
                break;
              case 2:
                state = 73;
                dialog.release();
                break;
              case 3:
                state = 100;
                dialog.release();
                reset();
                GameCanvas.screen = new TitleScene(21);
                break;
              case 4:
                state = 96;
                dialog.release();
                break;
            }
          } else if (dialog.state == 2) {
            // dialog.state 2 is set by the confirm key while the dialog is in state 5; the type
            // picks the confirmed action.
            switch (dialog.type) {
              case 1:
                // 原地复活
                player.startBlink();
                player.dead = false;
                player.resetIdle();
                for (int i = 0; i < sortedSprites.size(); i++) {
                  GameActor sp = (GameActor) sortedSprites.elementAt(i);
                  if (sp != player && sp.actorType != 13 && sp.actorType != 0) {
                    sp.takeHit(200, 0, 0, 0);
                  }
                }
                player.health = 100;
                state = 96;
                dialog.release();
                break;
              case 2:
                // Below flag 2 only ensureMinAmmo is called; otherwise items 2 and 9 are each
                // added twice.
                if (GameCore.flag < 2) {
                  player.ensureMinAmmo();
                } else {
                  for (int i = 0; i < 2; i++) {
                    player.addItem(2);
                    player.addItem(9);
                  }
                }
                state = 73;
                dialog.release();
                break;
              case 3:
                // Confirming type 3 runs useExit again with the tileX and tileY still stored.
                useExit();
                dialog.release();
                break;
              case 4:
                // Settings are saved before the player's free event starts.
                SettingsScreen.saveSettings();
                startEvent(player.findFreeEvent());
                dialog.release();
                break;
            }
          }
          break;
        case 67:
          // States 67 and 70 release everything through reset() and replace GameCanvas.screen with
          // a new TitleScene.
          reset();
          GameCanvas.screen = new TitleScene(21);
          break;
        case 69:
          // The ending image is loaded once, then state 68 pages the ending text in render().
          endImage = loadImage("end");
          resetCounters();
          state = 68;
          break;
        case 70:
          state = 100;
          reset();
          GameCanvas.screen = new TitleScene(21);
          break;
        case 71:
          // The game-over picture stays for 15 update calls (flashCounter reaching 0x0F) before
          // state 70 returns to the title.
          flashCounter++;
          if (flashCounter >= 0x0F) {
            state = 70;
            break;
          }
          break;
        case 72:
          // The fade darkens by 10 per frame: from 0 it reaches 250 after 25 frames and is clamped
          // to 255 on the 26th, when the revive dialog replaces the fade by switching to state 65.
          fadeAlpha += 10;
          if (fadeAlpha >= 0xFF) {
            fadeAlpha = 0xFF;
            // GameCore.flag chooses between two dialog texts; both use ci 1, op 3 and swst 2, with
            // type 6 below flag 2 and 0 otherwise.
            if (GameCore.flag < 2) {
              showDialog("试玩期间可免费体验原地复活", 1, 3, 2, 6);
            } else {
              showDialog(
                  "原地复活，生命值全部回满。本服务收费2元，购买一次，需发送1条短信，2.00元/条，不含通信费，费后可继续本次游戏",
                  1, 3, 2, 0);
            }
            break;
          }
          break;
        case 74:
          // States 74 and 75 start events 25 and 26 and return at once.
          loadEvent((short) 25);
          return;
        case 75:
          loadEvent((short) 26);
          return;
        case 76:
          break;
        case 77:
          // State 77 loads the game-over image, starts the fade at 0 and moves to 72; render()
          // draws the plain world while in 77.
          gameOverImage = loadImage("gameOver");
          fadeAlpha = 0;
          state = 72;
          return;
        case 79:
          // startEvent receives the event stored by setPendingEvent.
          startEvent(pendingEvent);
          break;
        case 96:
          updateGame();
          break;
        case 97:
          // Moves to the next step; the five special ids set inEvent again before anything else.
          eventIndex++;
          if (eventId == 49 || eventId == 57 || eventId == 60 || eventId == 30 || eventId == 31) {
            inEvent = true;
          }
          // The event ends when no steps remain or eventId is 9999: the special ids clear inEvent,
          // the camera returns to the player, every other drawn sprite stops following it, the
          // last step's enter() runs and play resumes in state 96.
          if (eventIndex >= events.size() || eventId == 9999) {
            if (eventId == 49 || eventId == 57 || eventId == 60 || eventId == 30
                || eventId == 31) {
              inEvent = false;
            }
            player.followsCamera = true;
            for (int i = 0; i < sortedSprites.size(); i++) {
              // 如果不是主角
              if (sortedSprites.elementAt(i) != player) {
                ((GameActor) sortedSprites.elementAt(i)).followsCamera = false;
              }
            }
            currentEvent.enter();
            setState((byte) 96);
          } else {
            // Otherwise the next step gets the screen reference, is reset, and state 98 runs it.
            currentEvent = (GameState) events.elementAt(eventIndex);
            currentEvent.game = this;
            currentEvent.reset();
            setState((byte) 98);
            return;
          }
          break;
        case 98:
          // In state 98 map logic runs beside the event step, unless inEvent holds.
          currentEvent.update();
          updateGame();
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 绘制背包菜单
  private void drawBagMenu(Graphics g) {
    // The menu is centred, and every later offset is measured from its top-left corner.
    g.drawImage(bagMenuImage, (screenWidth - bagMenuImage.getWidth()) / 2,
        (screenHeight - bagMenuImage.getHeight()) / 2, 0);
    g.drawImage(ui3Image, (screenWidth - bagMenuImage.getWidth()) / 2 + 11,
        (screenHeight - bagMenuImage.getHeight()) / 2 + 27, 0);
    int i = 0;
    while (i < (player.getItems()).size()) {
      // Cells form a 5 by 3 grid 34 pixels apart, since (c<<5)+(c<<1) is 34*c: item 7 is column 2,
      // row 1, at offsets (4+68, 95+34) = (72, 129). Icons come from a 6 by 3 sheet with a 1-based
      // iconIndex, so icon 8 is column 1, row 1.
      drawTile(smallItemsImage, (player.getItemAt(i).iconIndex - 1) % 6,
          (screenWidth - bagMenuImage.getWidth()) / 2 + 4 + ((i % 5 << 5) + (i % 5 << 1)),
          (screenHeight - bagMenuImage.getHeight()) / 2 + 95 + ((i / 5 << 5) + (i / 5 << 1)),
          smallItemsImage.getWidth() / 6, smallItemsImage.getHeight() / 3,
          (player.getItemAt(i).iconIndex - 1) / 6, g);
      // The item count is drawn with numberImage 28 pixels below the cell's top.
      GameCore
          .drawNumber(
              g,
              player.getItemAt(i).count,
              ((screenWidth - bagMenuImage.getWidth()) / 2 + 4)
                  + ((i % 5 << 5) + (i % 5 << 1)),
              ((screenHeight - bagMenuImage.getHeight()) / 2 + 95 + 28)
                  + ((i / 5 << 5) + (i / 5 << 1)),
              3,
              5,
              numberImage);
      // The equipped item's cell gets the marker image.
      if (player.currentItem == player.getItemAt(i)) {
        g.drawImage(equipSelectImage, (screenWidth - bagMenuImage.getWidth()) / 2 + 4
            + ((i % 5 << 5) + (i % 5 << 1)), (screenHeight - bagMenuImage.getHeight()) / 2
            + 95 + ((i / 5 << 5) + (i / 5 << 1)), 0);
      }
      i++;
    }
    g.setColor(0xFF0000);
    // A red 32 by 32 frame marks bagCursor on the same 34-pixel grid as the items.
    g.drawRect((screenWidth - bagMenuImage.getWidth()) / 2 + 4 + ((bagCursor % 5 << 5) + (bagCursor % 5 << 1)),
        (screenHeight - bagMenuImage.getHeight()) / 2 + 95 + ((bagCursor / 5 << 5) + (bagCursor / 5 << 1)), 32, 32);
    // 显示物品信息
    if (itemInfo != null) {
      g.setColor(0x00FF00);
      // drawTextPages returns the page state; while it is neither 1 nor 2, the shared len counter
      // advances once per frame.
      pageState = GameCore.drawTextPages(g, itemInfo, 6, 3, (screenWidth - bagMenuImage.getWidth()) / 2
          + 53, (screenHeight - bagMenuImage.getHeight()) / 2 + 15, 20);
      if (pageState != 1 && pageState != 2) {
        len++;
      }
    }
    g.setColor(0xFFFFFF);
    // Soft-key labels: confirm at the bottom left, back at the bottom right.
    g.drawString("确定", 0, screenHeight - 20, 0);
    g.drawString("返回", screenWidth - 40, screenHeight - 20, 0);
  }

  // 绘制游戏画面
  final void drawWorld(Graphics g) {
    // Draw order is lower map layer, particles, sprites by Y, bullets, upper map layer, then
    // overlays, so everything after drawMap2 appears above the upper layer.
    camera.drawMap(g);
    // 绘制特效
    int i = 0;
    // Worm effects advance inside updateAndDraw, so they move only as often as the world is
    // rendered.
    while (i < effects.size()) {
      Worm ef = (Worm) effects.elementAt(i);
      ef.updateAndDraw(g);
      i++;
    }
    // 按Y坐标顺序绘制所有精灵
    i = 0;
    while (i < sortedSprites.size()) {
      GameActor sp = (GameActor) sortedSprites.elementAt(i);
      // The sprite held in player.target is painted with the highlight flag; with no target none
      // is.
      if (player.target != null) {
        if (player.target.equals(sp)) {
          sp.paint(g, true);
        } else {
          sp.paint(g, false);
        }
      } else {
        sp.paint(g, false);
      }
      i++;
    }
    // 绘制子弹/特效
    i = 0;
    while (i < screenEffects.size()) {
      ((FireGun) screenEffects.elementAt(i)).paint(g, true);
      i++;
    }
    // 绘制上层
    camera.drawMap2(g);
    // 绘制阴影遮罩（根据玩家位置动态计算遮罩区域）
    if (darkMaskOn) {
      // Player actions 12 to 15 show the danger image in both branches; with the mask on it is
      // drawn before the black fill.
      if (player.action == 13 || player.action == 14 || player.action == 15
          || player.action == 12) {
        g.drawImage(dangerImage, 0, 0, 0);
      }
      g.setColor(0);
      // Four black rectangles blank everything outside a window from 170 left to 170 right of the
      // player's screen x and from 230 above to 220 below its screen y; the mask image is placed
      // at the window's top-left corner.
      g.fillRect(0, 0, screenWidth, player.getScreenY() - 230);
      g.fillRect(0, player.getScreenY() + 220, screenWidth, screenHeight);
      g.fillRect(0, 0, player.getScreenX() - 170, screenHeight);
      g.fillRect(player.getScreenX() + 170, 0, screenWidth, screenHeight);
      // Once darkMaskFlash is set, the inner image replaces the outer one for 4 rendered frames,
      // then the flag clears itself.
      if (darkMaskFlash) {
        darkMaskTimer++;
        if (darkMaskTimer >= 4) {
          darkMaskTimer = 0;
          darkMaskFlash = false;
        }
        g.drawImage(darkMaskImage2, player.getScreenX() - 170, player.getScreenY() - 230, 0);
      } else {
        g.drawImage(darkMaskImage, player.getScreenX() - 170, player.getScreenY() - 230, 0);
      }
    } else {
      if (player.action == 13 || player.action == 14 || player.action == 15
          || player.action == 12) {
        g.drawImage(dangerImage, 0, 0, 0);
      }
    }
    // 绘制枪械瞄准括号
    if (player.isAiming()) {
      // The reticle, a 16 by 16 piece of gunShootImage, is centred on the world target shootX,
      // shootY, shifted by the view origin into screen coordinates.
      GameActor.drawTransformedImage(g, gunShootImage, 0, 0, 16, 16, 0, shootX
          - TileMap.x, shootY - TileMap.y, Graphics.HCENTER | Graphics.VCENTER);
    }
    // 绘制危险提示闪烁
    if (dangerFlash) {
      dangerTimer++;
      if (dangerTimer < 4) {
        g.drawImage(dangerImage, 0, 0, 0);
      } else if (dangerTimer > 8) {
        dangerTimer = 0;
      }
    }
    // 绘制血量条
    if (bossBarShown) {
      // The bar frame is centred 30 pixels above the bottom; the fill starts 13 pixels in, 10
      // pixels high and Monster.bossBarWidth pixels wide.
      g.drawImage(bossBarImage, (screenWidth - bossBarImage.getWidth()) / 2,
          screenHeight - 30, 0);
      drawTile(bossBarFill, 0, (screenWidth - bossBarImage.getWidth()) / 2 + 13, screenHeight
          - 27, Monster.bossBarWidth, 10, 0, g);
    }
    // The HUD appears only in free play; the bag, the fade and the ammo box draw the world without
    // it.
    if (state == 96) {
      drawHud(g);
    }
  }

  // 绘制hud
  final void drawHud(Graphics g) {
    g.setColor(0x00FF00);
    g.setFont(font);
    // The map name starts 180 pixels left of the right edge.
    g.drawString(mapName, screenWidth - 180, 0, 0);
    g.drawImage(ui1Image, 0, 0, 0);
    // ui2 is clipped to player.getHealthBarHeight(), so the visible part of that bar follows the
    // player's value.
    drawClippedImage(ui2Image, 0, 3, 3, ui2Image.getWidth(), player.getHealthBarHeight(), 0,
        g);
    g.drawImage(ui3Image, 3, 0, 0);
    if (player.isAiming()) {
      g.drawImage(PlayerUnit.imgGun, 0, screenHeight - PlayerUnit.imgGun.getHeight() - 10,
          0);
      // One bullet icon per loaded round: gunType 0 places them 5 pixels apart and other types 10,
      // so three rounds of type 1 go at x 25, 35 and 45.
      for (int i = 0; i < player.currentItem.rounds; i++) {
        if (player.currentItem.gunType == 0) {
          g.drawImage(bulletImage, 25 + (5 * i), screenHeight - bulletImage.getHeight() - 10,
              0);
        } else {
          g.drawImage(bulletImage, 25 + (10 * i), screenHeight - bulletImage.getHeight() - 10,
              0);
        }
      }
    }
  }

  // 事件完成标记
  final void markEventDone(short eventId) {
    // The flag makes isEventDone true, so triggers and later map loads skip this event.
    eventsDone[eventId] = 1;
    // 从精灵的附带事件里移除该事件
    for (int i = 0; i < sprites.size(); i++) {
      // Scanning stops at the first attachment with this id, so only that one sprite loses it.
      GameActor sp = (GameActor) sprites.elementAt(i);
      for (int j = 0; j < sp.attachments.size(); j++) {
        EventData ev = (EventData) sp.attachments.elementAt(j);
        if (ev.getEventId() == eventId) {
          sp.attachments.removeElementAt(j);
          return;
        }
      }
    }
  }

  // 绘制GameScreen上的所有东西
  public final void render(Graphics g) {
    // The state selects what is drawn; the floating message is drawn after the switch, on top of
    // any state.
    switch (state) {
      case 65:
        dialog.render(g);
        break;
      case 66:
        miniMap.paint(g);
        break;
      case 81:
        // Loading screen: black background and a 5-pixel white bar 50 pixels above the bottom,
        // loadStage*6 pixels wide.
        Graphics g1 = g;
        g1.setColor(0);
        g1.fillRect(0, 0, screenWidth, screenHeight);
        // 进度条
        g1.setColor(0xFFFFFF);
        g1.fillRect(0, screenHeight - 50, loadStage * 6, 5);
        break;
      case 68:
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(endImage, 0, 0, 0);
        g.setColor(0xFFFFFF);
        // The ending pages are timed by render calls: while a page is incomplete len advances;
        // once pageState is 1 or 2, endTimer counts 50 frames, then 1 turns the page and 2 ends in
        // state 67.
        pageState =
            drawTextPages(
                g,
                "随着一声声的爆炸，莫妮卡架着重伤的吉恩上尉和女护士逃出了医院。然而，谁也没有想到，一个伟大的发现结局竟成为了一场灾难，而仅存的这一小小的胚胎标本也已经开始了基因突变……",
                12, 2, 5, 145, 23);
        if (pageState != 1 && pageState != 2) {
          len++;
          break;
        }
        endTimer++;
        if (endTimer >= 50) {
          endTimer = 0;
          if (pageState == 1) {
            nextTextPage();
          } else {
            state = 67;
          }
        }
        break;
      case 71:
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        // State 71 draws only the player and the centred game-over image on black.
        player.paint(g, false);
        g.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2,
            (screenHeight - gameOverImage.getHeight()) / 2, 0);
        break;
      case 72:
        drawWorld(g);
        // 透明黑色
        drawAlphaRect(fadeAlpha, screenWidth, screenHeight, g);
        player.paint(g, false);
        break;
      case 73:
        menuScreen.render(g);
        break;
      case 76:
        saveScreen.render(g);
        break;
      case 77:
        drawWorld(g);
        break;
      case 92:
      case 93:
      case 94:
        drawBagMenu(g);
        g.setColor(0xFFFFFF);
        // States 92 to 94 show a yes/no box over the bag, with the text set when the item was
        // chosen.
        g.drawImage(dialogImage, (screenWidth - dialogImage.getWidth()) / 2, (screenHeight - dialogImage.getHeight()) / 2, 0);
        g.drawString(dialogText, (screenWidth - dialogImage.getWidth()) / 2 + 5, (screenHeight - dialogImage.getHeight()) / 2 + 5, 0);
        g.drawString("是",
            (screenWidth - dialogImage.getWidth()) / 2 + dialogImage.getWidth() - 70,
            (screenHeight - dialogImage.getHeight()) / 2 + dialogImage.getHeight() - 22, 0);
        g.drawString("否",
            (screenWidth - dialogImage.getWidth()) / 2 + dialogImage.getWidth() - 20,
            (screenHeight - dialogImage.getHeight()) / 2 + dialogImage.getHeight() - 22, 0);
        // The cursor sits left of the chosen answer: width-40 for no, whose label is at width-20,
        // and width-90 for yes, at width-70.
        if (!dialogYes) {
          g.drawImage(cursorImage, (screenWidth - dialogImage.getWidth()) / 2 + dialogImage.getWidth()
              - 40, (screenHeight - dialogImage.getHeight()) / 2 + dialogImage.getHeight()
              - 22, 0);
        } else {
          g.drawImage(
              cursorImage,
              (screenWidth - dialogImage.getWidth()) / 2 + dialogImage.getWidth() - 90,
              (screenHeight - dialogImage.getHeight()) / 2 + dialogImage.getHeight() - 22, 0);
        }
        break;
      case 95:
        drawWorld(g);
        drawBagMenu(g);
        break;
      case 96:
        drawWorld(g);
        break;
      case 97:
      case 98:
        // 过场动画中的事件
        currentEvent.paint(g);
        break;
      case 100:
        g.setColor(0);
        g.drawString("ok..", 50, 50, 0);
        break;
      case 102:
        drawWorld(g);
        // State 102 asks about buying ammunition over the world, with the cursor at x 120 for
        // choice 0 and 180 for choice 1.
        g.drawImage(dialogBgImage, 0, (screenHeight - dialogBgImage.getHeight()) / 2, 0);
        g.setColor(0x00FF00);
        g.drawString("弹药不足，是否购买", 10, (screenHeight - dialogBgImage.getHeight()) / 2 + 10,
            0);
        g.drawString("是", 140, (screenHeight - dialogBgImage.getHeight()) / 2 + 40, 0);
        g.drawString("否", 200, (screenHeight - dialogBgImage.getHeight()) / 2 + 40, 0);
        if (dialogChoice == 0) {
          g.drawImage(cursorImage, 120, (screenHeight - dialogBgImage.getHeight()) / 2
              + 40, 0);
        } else {
          g.drawImage(cursorImage, 180, (screenHeight - dialogBgImage.getHeight()) / 2
              + 40, 0);
        }
        break;
    }
    if (messageShowing == true) {
      messageTimer++;
      if (messageTimer >= 20) {
        messageShowing = false;
        messageImage = null;
      } else {
        g.drawImage(messageImage, 0, (screenHeight - messageImage.getHeight()) / 2, 0);
        g.setColor(0x00FF00);
        g.drawString(messageText, 5, (screenHeight - messageImage.getHeight()) / 2 + 10, 0);
      }
    }
  }

  public final void onKeyPressed(int key) {
    int keyCode;
    // Raw codes go through mapKeyCode first; the code's comments treat -6 as confirm, -7 as cancel
    // or back, and -1 to -4 as up, down, left and right, while -5 also confirms in the bag.
    keyCode = mapKeyCode(key);
    switch (state) {
      // State 9 moves to state 1 on any key.
      case 9:
        state = 1;
        return;
      case 65:
        // Dialog states: 0 waits for confirm, which sets 3 and runs the dialog on its own thread,
        // or cancel; 5 waits for confirm to set 2; 6 moves to 5 on confirm or cancels. update()
        // acts once the state is 1 or 2.
        if (dialog.state == 0) {
          switch (keyCode) {
            // 确认
            case -6:
              dialog.state = 3;
              new Thread(dialog).start();
              return;
            // 取消
            case -7:
              dialog.state = 1;
              return;
          }
        } else if (dialog.state == 5) {
          switch (keyCode) {
            case -6:
              dialog.state = 2;
              return;
          }
        } else if (dialog.state == 6) {
          switch (keyCode) {
            // 确认
            case -6:
              dialog.state = 5;
              return;
            // 取消
            case -7:
              dialog.state = 1;
              return;
          }
        }
        return;
      case 66:
        switch (keyCode) {
          // 返回键
          case -7:
            // Back from the mini map returns to play and drops the MiniMap.
            state = 96;
            miniMap = null;
            return;
        }
        return;
      case 73:
        // After the menu handles the key, nextState 0 closes it and restores the state saved by
        // openMenu, 1 returns to the title and 2 calls MMORPGMidlet.exit().
        menuScreen.handleKey(keyCode);
        switch (menuScreen.nextState) {
          case 0:
            menuScreen.releaseImages();
            menuScreen = null;
            setState(savedState);
            // Closing the menu during event 3 plays sound 4.
            if (eventId == 3) {
              playSound("4");
            }
            return;
          case 1:
            state = 100;
            reset();
            GameCanvas.screen = new TitleScene(21);
            return;
          case 2:
            state = 100;
            reset();
            MMORPGMidlet.exit();
            break;
        }
        return;
      case 76:
        saveScreen.handleKey(keyCode);
        // Back closes the save list and enters state 97, so the event step that opened it is
        // followed by the next step.
        if (keyCode == -7) {
          saveScreen.close();
          setState((byte) 97);
          return;
        }
        return;
      // 是否使用已选物品
      case 92:
      case 93:
      case 94:
        switch (keyCode) {
          case -6:
          case -5:
            // State 94 equips the item under the cursor if yes was chosen.
            if (state == 94) {
              if (dialogYes) {
                player.selectItem(player.getItemAt(bagCursor).itemId);
              }
              setState((byte) 95);
              return;
            }
            if (state == 93) {
              if (dialogYes) {
                PlayerUnit tmpPlayer = player;
                short tmpitemId = player.getItemAt(bagCursor).itemId;
                boolean tmp = false;
                // Refilling works only for item 2 with a gunType 0 weapon or item 9 with a gunType
                // 1 weapon; any other pairing closes the box without a message.
                if (tmpitemId == 2 && tmpPlayer.currentItem.gunType == 0) {
                  tmp = true;
                } else if (tmpitemId == 9 && tmpPlayer.currentItem.gunType == 1) {
                  tmp = true;
                }
                if (tmp == true) {
                  player.reloadAmmo();
                  showMessage("子弹已填充");
                }
              }
              setState((byte) 95);
              return;
            }
            if (state == 92) {
              if (dialogYes) {
                // State 92 looks for an event tied to the item: with none, a grade 1 item cannot
                // be used here and others are used with a healing message; with one, the bag
                // images are dropped and the event starts before the item is used.
                EventData tmpEv =
                    player.findEventForItem(player.getItemAt(bagCursor).itemId);
                if (tmpEv == null) {
                  if (player.getItemAt(bagCursor).grade == 1) {
                    showMessage("无法在该处使用");
                  } else {
                    player.useItem(player.getItemAt(bagCursor).itemId);
                    showMessage("生命已得到回复");
                  }
                  setState((byte) 95);
                  return;
                }
                bagMenuImage = null;
                smallItemsImage = null;
                dialogImage = null;
                startEvent(tmpEv);
                player.useItem(player.getItemAt(bagCursor).itemId);
              } else {
                setState((byte) 95);
                return;
              }
            }
            return;
          // 右
          case -4:
            // Right selects no and left selects yes.
            dialogYes = false;
            return;
          case -3:
            dialogYes = true;
        }
        return;
      case 95:
        // The bag is a 5-column, 3-row grid of 15 cells, and each move wraps within its row or
        // column.
        int ci = 5;
        int row = 3;
        switch (keyCode) {
          case -1:
            // 上
            bagCursor -= ci;
            if (bagCursor < 0) {
              bagCursor += 15;
            }
            resetCounters();
            // A null item at the cursor clears the description, so empty cells show no text.
            if (player.getItemAt(bagCursor) != null) {
              itemInfo =
                  player.getItemAt(bagCursor).name + ":"
                      + player.getItemAt(bagCursor).description;
            } else {
              itemInfo = null;
            }
            break;
          // 左
          case -3:
            // Left from the first column wraps to the row's end: for cursor 5, 5%5-1 is -1, so 5+4
            // gives 9.
            if ((bagCursor % ci - 1) < 0) {
              bagCursor += ci - 1;
            } else {
              bagCursor--;
            }
            resetCounters();
            if (player.getItemAt(bagCursor) != null) {
              itemInfo =
                  player.getItemAt(bagCursor).name + ":"
                      + player.getItemAt(bagCursor).description;
            } else {
              itemInfo = null;
            }
            break;
          // 下
          case -2:
            // Down from the bottom row wraps to the top: cursor 12 gives 17, and 17/5 = 3 equals
            // row, so 17-15 gives 2.
            bagCursor += ci;
            if ((bagCursor / ci) == row) {
              bagCursor -= 15;
            }
            resetCounters();
            if (player.getItemAt(bagCursor) != null) {
              itemInfo =
                  player.getItemAt(bagCursor).name + ":"
                      + player.getItemAt(bagCursor).description;
            } else {
              itemInfo = null;
            }
            break;
          // 右
          case -4:
            // Right from the last column wraps to the row's start: cursor 4 gives 5, and 5%5 = 0,
            // so 5-5 gives 0.
            bagCursor++;
            if ((bagCursor % ci) == 0) {
              bagCursor -= ci;
            }
            resetCounters();
            if (player.getItemAt(bagCursor) != null) {
              itemInfo =
                  player.getItemAt(bagCursor).name + ":"
                      + player.getItemAt(bagCursor).description;
            } else {
              itemInfo = null;
            }
            break;
          case -6:
          case -5:
            if (player.getItemAt(bagCursor) != null) {
              // Category 1 opens the equip box (94), 2 the use box (92) and anything else the
              // refill box (93); the box text is the verb plus the item name.
              if (player.getItemAt(bagCursor).category == 0x01) {
                dialogText = "装备" + player.getItemAt(bagCursor).name;
                setState((byte) 94);
              } else if (player.getItemAt(bagCursor).category == 0x02) {
                dialogText = "使用" + player.getItemAt(bagCursor).name;
                setState((byte) 92);
              } else {
                dialogText = "填充" + player.getItemAt(bagCursor).name;
                setState((byte) 93);
              }
            }
            break;
          case -7:
            setState((byte) 96);
            break;
        }
        // 连按 * 键20次
        if (keyCode == Canvas.KEY_STAR) {
          // Twenty presses of the star key, counted from when the bag opened, remove items 16, 5,
          // 6 and 8 to 15, set item 2's count to 999 and raise health to 9999.
          shootCount++;
          if (shootCount >= 20) {
            short[] items = new short[] {16, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15};
            for (int i = 0; i < items.length; i++) {
              player.removeItem(items[i]);
              player.findItem((short) 2).count = 999;
            }
            player.health = 9999;
            shootCount = 0;
          }
        }
        break;
      case 96:
        // Keys are ignored while the player is dead.
        if (player.dead) {
          return;
        }
        // Key 0 opens the mini map in state 66, but the key still passes through the checks below.
        if (keyCode == Canvas.KEY_NUM0) {
          miniMap = new MiniMap(mapId);
          state = 66;
        }
        if (keyCode == -7) {
          openMenu();
        } else if (player.isAiming()) {
          player.handleKey(keyCode);
          if (hintFlagB == 1 && keyCode == -5) {
            hintFlagB = 0;
            loadEvent((short) 24);
            return;
          }
        } else if (keyCode == -5) {
          // Fire outside aiming starts the player's free event if there is one, otherwise it goes
          // to the player.
          EventData tmp = player.findFreeEvent();
          if (tmp != null) {
            startEvent(tmp);
          } else {
            player.handleKey(keyCode);
          }
        } else {
          player.handleKey(keyCode);
        }
        // The first fire press in free play starts hint event 23 once; hintFlagA is saved with the
        // game, so a reload does not repeat it.
        if (hintFlagA == 1 && keyCode == -5) {
          hintFlagA = 0;
          loadEvent((short) 23);
          return;
        }
        // The pound key opens the bag.
        if (keyCode == Canvas.KEY_POUND) {
          setState((byte) 95);
        }
        return;
      case 98:
        // During an event every key goes to the current step.
        currentEvent.handleInput(keyCode);
        return;
      case 102:
        if (keyCode == -3) {
          dialogChoice = 0;
        } else if (keyCode == -4) {
          dialogChoice = 1;
        } else if (keyCode == -5 && dialogChoice != 0) {
          state = 96;
        }
    }
  }

  public static void openMenu() {
    // The return state is saved only when the menu is not already open, so a second call keeps the
    // earlier state instead of storing 73.
    if (state != 73) {
      savedState = state;
    }
    menuScreen = new MainMenu();
    state = 73;
  }

  // 设置状态
  final void setState(byte state) {
    // Stores the new state and runs its entry work; states without a case only change the byte.
    this.state = state;
    switch (state) {
      case 73:
        menuScreen = new MainMenu();
        return;
      case 76:
        // Entering state 76 takes a save snapshot: counts and rounds by item position, player
        // position, facing, health, item ids, weapon, map id, view origin, the three flag arrays,
        // map name, mask state and the six saved flags, then opens the save list on it.
        short[] stacks = new short[player.getItems().size()];
        byte[] defends = new byte[player.getItems().size()];
        for (int i = 0; i < player.getItems().size(); i++) {
          stacks[i] = (short) player.getItemAt(i).count;
          defends[i] = (byte) player.getItemAt(i).rounds;
        }
        MapData tmpData = new MapData((short) player.posX, (short) player.posY,
            player.direction, (byte) player.health, player.getItemIds(),
            (byte) player.currentItem.itemId, (byte) mapId, (short) TileMap.x,
            (short) TileMap.y, eventsDone, actorsGone, slotActions, mapName, darkMaskOn,
            stacks, defends,
            hintFlagA, hintFlagB, flagC, flagD, flagE, flagF);
        saveScreen = new ListScreen(tmpData);
        return;
      case 92:
      case 93:
      case 94:
        // Each confirm box opens with no selected.
        dialogYes = false;
        return;
      case 95:
        shootCount = 0;
        // Opening the bag loads its images, resets the star counter and puts the cursor on cell 0;
        // the first item must exist, since its name is read without a null check.
        bagMenuImage = loadImage("bagMenu");
        smallItemsImage = loadImage("smallItems");
        dialogImage = loadImage("dailog2");
        resetCounters();
        bagCursor = 0;
        itemInfo =
            player.getItemAt(bagCursor).name + ":"
                + player.getItemAt(bagCursor).description;
        break;
      case 96:
        // Free play clears any event script and sequence from the player and gives the camera back
        // to it.
        player.script = null;
        player.frameSeq = null;
        player.eventDriven = false;
        player.followsCamera = true;
        return;
      case 97:
      case 98:
        // The event states mark the player as event-driven.
        player.eventDriven = true;
    }
  }

  public final void onKeyReleased(int key) {
    int keyCode;
    keyCode = mapKeyCode(key);
    // A release in free play recalculates aiming, and during an event it goes to the current step.
    if (state == 96) {
      player.recalcAim();
    }
    if (state == 98) {
      currentEvent.handleKeyRelease(keyCode);
    }
  }

  // 释放所有精灵的图像
  private void release() {
    // Unloads the boss bar and the images of every sprite in both vectors; the vectors themselves
    // are left for the caller to replace.
    unloadBossBar();
    for (int i = 0; i < sortedSprites.size(); i++) {
      ((GameActor) sortedSprites.elementAt(i)).unload();
    }
    for (int i = 0; i < sprites.size(); i++) {
      ((GameActor) sprites.elementAt(i)).unload();
    }
  }

  private void reset() {
    // Tears the game down before leaving to the title or exiting: images and vectors are nulled,
    // tileX and tileY return to -1, the three flag arrays are replaced with empty ones, the mask
    // is turned off and the player released. Static helpers such as clearScreen or addTopSprite
    // must not be called afterwards until a new GameScreen rebuilds the vectors in run().
    try {
      release();
      unloadBossBar();
      endImage = null;
      Stage.showWorld = false;
      state = 100;
      smallItemsImage = null;
      bagMenuImage = null;
      numberImage = null;
      equipSelectImage = null;
      dangerImage = null;
      tipImage = null;
      dialogImage = null;
      gunShootImage = null;
      messageImage = null;
      ui1Image = null;
      ui2Image = null;
      ui3Image = null;
      cursorImage = null;
      gunShootImage = null;
      selectArrowImage = null;
      equipSelectImage = null;
      numberImage = null;
      bulletImage = null;
      tipImage = null;
      gameOverImage = null;
      camera = null;
      tileX = -1;
      loadStage = 0;
      tileY = -1;
      sortedSprites.removeAllElements();
      sortedSprites = null;
      sprites.removeAllElements();
      sprites = null;
      selectArrowImage = null;
      eventsDone = new byte[256];
      for (int i = 0; i < tileImages.length; i++) {
        tileImages[i] = null;
      }
      effects.removeAllElements();
      effects = null;
      for (int i = 0; i < tileImages.length; i++) {
        tileImages[i] = null;
      }
      tipImage = null;
      gameOverImage = null;
      actorsGone = new byte[256];
      FireGun.image = null;
      screenEffects.removeAllElements();
      screenEffects = null;
      darkMaskImage = null;
      darkMaskImage2 = null;
      fiveImage = null;
      setDarkMask(false);
      pendingEvent = null;
      bulletImage = null;
      slotActions = new byte[50];
      player.release();
      player = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
