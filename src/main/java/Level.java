/*
 * Runs a scene script: loadScene reads a file of little-endian ints plus a header naming side
 * files (world, objects, node id tables, times, classes, hidden nodes, labels). update then
 * executes, one at a time, the commands whose start time has passed on the active animation clock.
 * Each command is two header words plus a payload; executeCommand either acts at once (text,
 * labels, timing gates, background) or hands the payload to a new ActorSequence in the mission
 * sprite list. A nested scene pushes the running Level onto the static sceneStack, and when a
 * script ends the one below resumes with fresh timing; with an empty stack, advance decides the
 * mission outcome.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

// Loads a .dcr scene script and executes its commands as time passes.
// Entering a scene while another one runs pushes the running one onto a
// stack; it resumes once the inner scene has run out of commands.

class Level {
	static final int FIELD_NONE = 0;
	static final int FIELD_ONE = 1;
	static final int FIELD_TWO = 2;
	static final int FIELD_THREE = 3;
	static final int LOW16_MASK = 0xFFFF;
	static final int BYTE2_MASK = 16711680;
	static final int FLOAT_HALF = 1056964608;
	static final int BIT30 = 1073741824;
	static final int SIGN_BIT = -2147483648;
	static final int TWO_BIT_MASK = 3;
	static final int SHIFT28_MASK = 28;
	static final int MASK_96_A = 96;
	static final int MASK_96_B = 96;
	static final int MASK_128 = 128;
	static final int MASK_1792 = 1792;
	static final int MASK_6144 = 6144;
	static final int MASK_57344 = 57344;
	static final int BYTE_MASK = 255;
	static final int BYTE1_MASK = 65280;
	static final int BIT16 = 65536;
	static final int MASK_917504 = 917504;
	static final int MASK_15728640 = 15728640;
	static final int MASK_251658240 = 251658240;
	static final int MASK_NEG268435456 = -268435456;
	static final int GROUP_0 = 0;
	static final int GROUP_1 = 1;
	static final int GROUP_2 = 2;
	static final int GROUP_3 = 3;
	static final int GROUP_4 = 4;
	static final int GROUP_5 = 5;
	static final int GROUP_NONE = -1;
	static final int LAYER_0 = 0;
	static final int LAYER_1 = 1;
	static final int LAYER_2 = 2;
	static final int LAYER_3 = 3;
	static final int LAYER_4 = 4;
	static final int LAYER_5 = 5;
	static final int LAYER_6 = 6;
	static final int LAYER_7 = 7;
	static final int LAYER_8 = 8;
	static final int LAYER_9 = 9;
	static final int LAYER_10 = 10;
	static final int LAYER_11 = 11;
	static final int LAYER_12 = 12;
	static final int LAYER_13 = 13;
	static final int MODE_0 = 0;
	static final int MODE_1 = 1;
	static final int MODE_2 = 2;
	static final int MODE_3 = 3;
	static final int MODE_4 = 4;
	static final int MAGIC = 421721094;
	static final int MODE_HIGH_NIBBLE = 4;
	static final int OP_0 = 0;
	static final int OP_1 = 1;
	static final int OP_2 = 2;
	static final int OP_3 = 3;
	static final int OP_4 = 4;
	static final int OP_5 = 5;
	static final int OP_6 = 6;
	static final int OP_7 = 7;
	static final int OP_HIGH_NIBBLE = 4;
	boolean pendingFlag = false;
	/**
	 * Levels suspended by a nested scene, newest on top; update pops one when the current script
	 * runs out.
	 */
	static Stack sceneStack = new Stack();
	int lastUpdate = 0;
	/**
	 * Added to every command's start time in currentTime; resumeTiming sets it back to 0.
	 */
	int pendingTicks = 0;
	/**
	 * While set, executeCommand consumes commands without running them until an OP_3 command;
	 * skippingNested waits instead for OP_3 with sub-op 3 and time 0. Both are static, so they act
	 * on whichever Level is current.
	 */
	static boolean skipping = false;
	static boolean skippingNested = false;
	/**
	 * Clock frame stored by resumeTiming; command start times are compared against the clock minus
	 * this value.
	 */
	int timeBase;
	static boolean introPlayed = false;
	static String currentFile = null;
	String[] classNames;
	String scriptName;
	String[] objectNames;
	/**
	 * One table of world object ids per line of the node file, indexed by a command's op field
	 * minus one.
	 */
	int[][] nodeIds;
	int[] extraInts;
	int[] fileTable;
	String[] labels;
	/**
	 * Whole script file as ints; code[1] is the header size in bytes, and commands follow the
	 * header.
	 */
	int[] code;
	int codeLength;
	/**
	 * Index of the first header word of the next command to run.
	 */
	int pc;
	/**
	 * One AnimationData per object name, or null for names starting with a digit or that fail to
	 * load.
	 */
	AnimationData[] hooks;
	int[] frameTimes;
	static final int[] DEATH_CLIPS = new int[] {0, 1, 2, 3, -1, -1};
	static final int[] TABLE_B = new int[] {18, 19};
	static final int[] HIT_CLIPS = new int[] {4};
	static final int[] TABLE_D = new int[] {978666017};
	static final int[] TABLE_E = new int[] {0, 0, 547108573, 537276822};
	static final int[] TABLE_F = new int[] {754050308, 744218557, 0, 0};
	static final int[] TABLE_G =
		new int[] {1000025192, 83548383, 330335087, 340166838};
	static final int[] TABLE_H =
		new int[] {793083457, 290490118, 133225103, 123393352};
	static final int[] TABLE_I = new int[] {197067174, 536242654};
	static final int[] TABLE_J = new int[] {523173400, 1051281796};
	static final int[] TABLE_K = new int[] {0, 1052173994};
	static final int[] TABLE_L = new int[] {0, 0};
	static final int[] EVENT_SCORES = new int[] {1000, 1250, 1500, 1750,
		2000, 5000, 5500, 6000, 6500, 7000, 8500, 10000, -5000};
	static final int SEED_A = 878072823;
	static final int SEED_B = 401120580;
	static final int SEED_C = 745092991;
	static final int[] COOLDOWN_CLIPS = new int[] {5, 7, 89, 92};
	/**
	 * Level being executed; enterScene replaces it and update swaps in the one popped from the
	 * stack.
	 */
	static Level current;
	static Level previous;
	static Hashtable cache =
		new Hashtable();
	static int lastSceneId = -1;
	static int partNumber = -1;
	static final String[] titles = new String[] {"", "Movie", "In", "Presents",
		"Hondo", "Street"};
	static int[] states = new int[] {-1, -1, -1, -1, -1, -1};

	void release() {
	}

	Level() {
		clearData();
	}

	/**
	 * The file is opened three times: once to count its ints, once to read them all, and once to
	 * parse the header.
	 */
	void loadScene(String fileName) throws IOException {
		InputStream inputStream = null;
		DataInputStream dataInputStream = null;
		try {
			inputStream = SceneUtils.openResourceStream(fileName.toLowerCase());
			dataInputStream = new DataInputStream(inputStream);
			// skip stops at 10000 bytes, so at most 2500 ints are read; a 412-byte file gives 103.
			codeLength = (int) dataInputStream.skip(10000L) / 4;
			dataInputStream.close();
			inputStream = SceneUtils.openResourceStream(fileName.toLowerCase());
			dataInputStream = new DataInputStream(inputStream);
			code = new int[codeLength];
			for(int i = 0; i < codeLength; i++) {
				code[i] =
					SceneUtils.swapIntBytes(dataInputStream
						.readInt());
			}
			dataInputStream.close();
			inputStream = SceneUtils.openResourceStream(fileName.toLowerCase());
			dataInputStream = new DataInputStream(inputStream);
			// The first int is skipped; the second is the header size in bytes.
			dataInputStream.readInt();
			int headerSize = SceneUtils.swapIntBytes(dataInputStream.readInt());
			byte[] header = new byte[headerSize];
			dataInputStream.readFully(header, 0, headerSize);
			ByteArrayInputStream stream =
				new ByteArrayInputStream(header, 0, header.length);
			DataInputStream headerInput = new DataInputStream(stream);
			// Each of the seven header entries is one byte followed by a UTF-8 line, in the fixed
			// order world, object, node, times, class, hidden, label.
			headerInput.readByte();
			StringBuffer buffer = new StringBuffer();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String worldFile = buffer.toString();
			headerInput.readByte();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String objectFile = buffer.toString();
			headerInput.readByte();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String nodeFile = buffer.toString();
			headerInput.readByte();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String timesFile = buffer.toString();
			headerInput.readByte();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String classFile = buffer.toString();
			headerInput.readByte();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String hiddenFile = buffer.toString();
			headerInput.readByte();
			SceneUtils.readUtf8Line(headerInput, buffer);
			String labelFile = buffer.toString();
			objectNames = loadStringTable(objectFile);
			hooks = new AnimationData[objectNames.length];
			for(int i = 0; i < objectNames.length; i++) {
				// Names starting with a digit get no AnimationData.
				if(objectNames[i].charAt(0) >= '0'
					&& objectNames[i].charAt(0) <= '9') {
					hooks[i] = null;
				} else {
					hooks[i] = AnimationData.load(objectNames[i]);
					if(hooks[i] != null) {
						hooks[i].setIndex(i);
					}
				}
			}
			String[] nodeFiles = loadStringTable(nodeFile);
			nodeIds = new int[nodeFiles.length][];
			for(int i = 0; i < nodeFiles.length; i++) {
				nodeIds[i] =
					(int[]) cache.get(nodeFiles[i]);
				if(nodeIds[i] == null) {
					nodeIds[i] = loadIntTable(nodeFiles[i]);
					// A missing file yields null, which is not cached, so a later scene tries to
					// load it again.
					if(nodeIds[i] != null) {
						cache.put(nodeFiles[i], nodeIds[i]);
					}
				}
			}
			labels = loadStringTable(labelFile);
			frameTimes = loadIntTable(timesFile);
			String[] classParts = loadStringTable(classFile);
			Vector classList = new Vector();
			StringBuffer className = new StringBuffer();
			// Class names are split over several lines and end at a "." line; parts after the last
			// "." are dropped. A, B, ., C, . gives AB and C.
			for(int i = 0; i < classParts.length; i++) {
				if(classParts[i].equals(".")) {
					classList.addElement(className.toString());
					className.setLength(0);
				} else {
					className.append(classParts[i]);
				}
			}
			classNames = new String[classList.size()];
			for(int i = 0; i < classList.size(); i++) {
				classNames[i] = (String) classList.elementAt(i);
			}
			// Dropping the old world first lets it be collected before the new one is loaded.
			App.currentWorld = null;
			System.gc();
			App.currentWorld =
				SceneUtils.loadWorldWithAnimReset(worldFile, true);
			hideNodes(hiddenFile);
			App.activeAnim = App.sceneClock;
			App.sceneClock.start();
			App.sceneClock.setFrame(0);
			Level2.sceneLoaded = true;
			// Commands begin after the two leading ints and the header; a 40-byte header puts pc
			// at 2 + 10 = 12.
			pc = 2 + code[1] / 4;
			App.missions.resumeTiming();
		} finally {
			dataInputStream.close();
		}
	}

	/**
	 * Reads byte-swapped ints until end of stream; a trailing partial int is dropped because
	 * readInt throws EOFException there. Returns null if the resource cannot be opened.
	 */
	int[] loadIntTable(String fileName) throws IOException {
		InputStream inputStream =
			SceneUtils.openResourceStream(fileName.toLowerCase());
		if(inputStream != null) {
			DataInputStream dataInputStream =
				new DataInputStream(inputStream);
			Vector values = new Vector();
			try {
				// Reads until the end of the stream
				do {
					values.addElement(new Integer(SceneUtils
						.swapIntBytes(dataInputStream
							.readInt())));
				}while(true);
			} catch(EOFException e) {
			} finally {
				dataInputStream.close();
			}
			int[] table = new int[values.size()];
			for(int i = 0; i < table.length; i++) {
				table[i] = ((Integer) values.elementAt(i)).intValue();
			}
			return table;
		} else {
			return null;
		}
	}

	/**
	 * Collects UTF-8 lines until readUtf8Line returns 0 or less; each line is copied out of the
	 * shared buffer.
	 */
	String[] loadStringTable(String fileName) throws IOException {
		InputStream inputStream =
			SceneUtils.openResourceStream(fileName.toLowerCase());
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		Vector lines = new Vector();
		StringBuffer buffer = new StringBuffer();
		try {
			while(SceneUtils.readUtf8Line(dataInputStream, buffer) > 0) {
				lines.addElement(new String(buffer));
			}
		} finally {
			dataInputStream.close();
		}
		String[] table = new String[lines.size()];
		for(int i = 0; i < lines.size(); i++) {
			table[i] = (String) lines.elementAt(i);
		}
		return table;
	}

	void clearData() {
		classNames = null;
		scriptName = null;
		objectNames = null;
		nodeIds = null;
		extraInts = null;
		fileTable = null;
		labels = null;
		code = null;
	}

	/**
	 * Called once the script stack is exhausted. A pending outcome shows the pause menu, and a
	 * pending phase first becomes the outcome. Otherwise the mission counts as won (outcome 2) and
	 * the next one is unlocked.
	 */
	void advance() {
		if(App.currentState == 2) {
			App.setGameState(3);
		} else if(App.missions.outcome != 0) {
			App.gameCanvas.setScreen(new PauseMenuScreen());
		} else {
			if(App.missions.phase != 0) {
				App.missions.outcome = App.missions.phase;
				App.missions.phase = 0;
				App.gameCanvas.setScreen(new PauseMenuScreen());
			} else {
				App.missions.outcome = 2;
				if(App.missions.currentMission + 1 < Level2.missions.length) {
					Level2.missions[App.missions.currentMission + 1].available = true;
				}
				// Finishing the last mission while not yet active starts the final scene over a
				// result screen instead of returning to the menu.
				if(App.missions.currentMission + 1 == Level2.missions.length
					&& !App.missions.active) {
					App.missions.active = true;
					App.gameCanvas
						.setScreen(new ResultScreen(App.gameCanvas.currentScreen));
					enterScene("final.dcr");
					App.missions.gameOver = false;
				} else {
					App.pendingMenu = App.missions.currentMission + 1;
					App.optionsData.saveSettings();
					App.setGameState(3);
				}
			}
		}
	}

	/**
	 * Start time of the command at pc: its low 16 bits times 100 plus pendingTicks, so a field of
	 * 15 gives 1500.
	 */
	int currentTime() {
		return (code[pc] & 0xffff) * 100 + pendingTicks;
	}

	/**
	 * time is a clock frame; a command runs once its start time is at most time minus timeBase.
	 */
	void update(int time) {
		if(App.missions.lastScript != null) {
			String script = App.missions.lastScript;
			App.missions.lastScript = null;
			enterScene(script);
			updateCurrent();
			// This scene is now on the stack and waits there until the new one runs out.
			return;
		}
		// At script end, control passes to advance when no scene is suspended; otherwise the one
		// below resumes with a fresh timeBase and runs in this same call. While resetPending is
		// set, the script holds here even past its end.
		if(!App.missions.resetPending && pc >= codeLength) {
			if(sceneStack.empty()) {
				current = null;
				advance();
				return;
			}
			current = (Level) sceneStack.pop();
			current.resumeTiming();
			current.update(time);
			return;
		}
		if(App.missions.currentMission == 0 && App.missions.stage != 0) {
			App.missions.updateTargetFocus();
		}
		// Each pass runs one command; the loop stops when executeCommand returns false, for
		// example after entering a nested scene. While either skip flag is set, start times are
		// ignored.
		while(pc < codeLength
			&& (skipping || skippingNested
				|| currentTime() <= time - timeBase)
			&& !App.missions.resetPending && !App.missions.gameOver
			&& executeCommand()) {
		}
		// Sprites receive the time elapsed since the previous update.
		App.missions.spriteList.updateAll(time - lastUpdate);
		lastUpdate = time;
	}

	/**
	 * Restarts the script's time origin at the current clock frame and clears resetPending, which
	 * releases the loop in update.
	 */
	void resumeTiming() {
		App.missions.resetPending = false;
		timeBase = App.activeAnim.getFrame();
		pendingTicks = 0;
	}

	/**
	 * Suspends the current Level on the stack and loads the named scene into a new current Level.
	 * An IOException is swallowed and the new Level stays current.
	 */
	static void enterScene(String sceneName) {
		App.missions.pendingStart = false;
		if(Level.current != null) {
			sceneStack.push(Level.current);
		}
		Level.current = new Level();
		try {
			// The loading message is shown only after intro.dcr has been loaded once.
			if(introPlayed) {
				App.gameCanvas.showMessage();
			}
			currentFile = sceneName;
			Level.current.loadScene(sceneName);
			currentFile = null;
			if(introPlayed) {
				App.gameCanvas.clearMessage();
			}
			if(sceneName.equals("intro.dcr")) {
				introPlayed = true;
			}
		} catch(IOException e) {
		}
	}

	/**
	 * A fresh Level still has timeBase 0, so this at once runs its commands whose start time is 0.
	 */
	static void updateCurrent() {
		current.update(0);
	}

	/**
	 * Drops the scene stack, the current and previous Levels, the camera and all sprites.
	 */
	static void reset() {
		current = null;
		previous = null;
		sceneStack = new Stack();
		App.missions.camera = null;
		App.missions.spriteList = new EntityList();
		System.gc();
	}

	/**
	 * The file holds a byte-swapped count and then that many object ids; each id that resolves to
	 * a Node is made invisible and unpickable. A read error ends the loop quietly.
	 */
	static void hideNodes(String fileName) {
		if(fileName == null || fileName.length() == 0) {
			return;
		}
		InputStream inputStream =
			SceneUtils.openResourceStream(fileName.toLowerCase());
		if(inputStream != null) {
			DataInputStream dataInputStream =
				new DataInputStream(inputStream);
			try {
				int count = SceneUtils.swapIntBytes(dataInputStream.readInt());
				for(int i = 0; i < count; i++) {
					int id =
						SceneUtils
						.swapIntBytes(dataInputStream.readInt());
					Node node = (Node) App.currentWorld.find(id);
					if(node != null) {
						node
							.setRenderingEnable(false);
						node
							.setPickingEnable(false);
					}
				}
			} catch(IOException e) {
				return;
			} finally {
				try {
					dataInputStream.close();
				} catch(IOException ignored) {
				}
			}
		}
	}

	/**
	 * First word: start time (bits 0-15), op (16-23), payload length (24-29), flag30, sign bit.
	 * Second word: sub-op (0-1), index (2-4), mode (5-6), pause (7), bank or group (8-10), layer
	 * (11-12), command (13-15). Returning false stops update's loop.
	 */
	boolean executeCommand() {
		int command = getCommand(code[pc + 1]);
		int subOp = getSubOp(code[pc + 1]);
		boolean negative = isNegative(code[pc]);
		int length = getLength(code[pc]);
		// A command spans its two header words plus its payload, so length 3 moves pc by 5.
		int step = length + 2;
		int time = code[pc] & 0xffff;
		// Skipped commands are consumed unexecuted; the one that ends skipping also restarts
		// timing.
		if(skipping) {
			pc += step;
			if(command == OP_3) {
				skipping = false;
				resumeTiming();
			}
			return true;
		}
		if(skippingNested) {
			pc += step;
			if(command == OP_3 && subOp == 3 && time == 0) {
				skippingNested = false;
				resumeTiming();
			}
			return true;
		}
		switch(command) {
			case OP_1: {
				// The op field is 1-based here.
				int index = getOp(code[pc]) - 1;
				int textSubOp = getSubOp(code[pc + 1]);
				pc += step;
				ScrollingTextScreen textScreen =
					new ScrollingTextScreen(index, textSubOp);
				App.missions.spriteList.add(textScreen);
				return true;
			}
			case OP_2: {
				// The label index is op minus one. Group 0 runs the label as a nested scene now;
				// groups 1 to 5 store it in a mission field for later use.
				String label = labels[getOp(code[pc]) - 1];
				switch(getGroup(code[pc + 1])) {
					case GROUP_0:
						pc += step;
						// Entering the scene pushes this Level, and returning false stops this
						// Level from running more commands in this update.
						enterScene(label);
						updateCurrent();
						return false;
					case GROUP_NONE:
					default:
						break;
					case GROUP_1:
						pc += step;
						App.missions.nextScript = label;
						break;
					case GROUP_2:
						pc += step;
						App.missions.timeoutScript = label;
						break;
					case GROUP_3:
						pc += step;
						App.missions.textLine2 = label;
						break;
					case GROUP_4:
						pc += step;
						App.missions.deathScript = label;
						break;
					case GROUP_5:
						pc += step;
						App.missions.textLine4 = label;
						break;
				}
				return true;
			}
			case OP_3: {
				// With sub-op 2 the command is not consumed here, and after the switch it is also
				// handled as an actor sequence. The time limit is divided by the difficultyScale entry
				// for optionsData.difficulty.
				if(subOp == 2) {
					if(Level2.missions[App.missions.currentMission].timeLimits
						[App.missions.stage] > 0) {
						App.missions.timeLimit =
							(int) (Level2.missions[App.missions.currentMission].timeLimits
								[App.missions.stage] /
							ActorSequence.difficultyScale[App.optionsData.difficulty]);
						resumeTiming();
						App.playerState.ammo[App.playerState.weaponIndex] =
							PlayerState.maxAmmo[App.playerState.weaponIndex];
					} else {
						resumeTiming();
						App.playerState.ammo[App.playerState.weaponIndex] =
							PlayerState.maxAmmo[App.playerState.weaponIndex];
					}
				} else {
					// Finds the first entity with flags 4 and treats it as the scrolling text
					// screen.
					ScrollingTextScreen textScreen = null;
					for(int i = 0; i < App.missions.spriteList.entities.size(); i++) {
						Entity entity =
							(Entity) App.missions.spriteList.entities
								.elementAt(i);
						if(entity != null && entity.flags == 4) {
							textScreen = (ScrollingTextScreen) entity;
							break;
						}
					}
					pc += step;
					// Without such text, or while the mission is active, timing just restarts.
					// Sub-op 3 closes the text and stops the loop. Otherwise the text enters mode
					// 3, and resetPending halts the script until resumeTiming is called.
					if(textScreen == null || App.missions.active) {
						resumeTiming();
					} else if(subOp == 3) {
						textScreen.close();
						resumeTiming();
						return false;
					} else {
						textScreen.mode = 3;
						App.missions.resetPending = true;
					}
					return true;
				}
				break;
			}
			case OP_4: {
				// Non-negative: the background comes from the first id in node table op minus one.
				// Negative: the background image is removed.
				if(!negative) {
					int index = getOp(code[pc]) - 1;
					SceneUtils
						.setBackgroundFromNode(nodeIds[index][0]);
				} else {
					Background background =
						App.currentWorld.getBackground();
					if(background != null) {
						background.setImage(null);
					}
				}
				pc += step;
				return true;
			}
			default:
				break;
		}
		// All other commands, and OP_3 with sub-op 2, become an ActorSequence for object table op;
		// op 0 or past the table end is skipped.
		int objectIndex = getOp(code[pc]);
		boolean flag30 = isFlag30(code[pc]);
		boolean sequenceNegative = isNegative(code[pc]);
		int sequenceSubOp = getSubOp(code[pc + 1]);
		int health = getIndex(code[pc + 1]);
		boolean pause = hasPause(code[pc + 1]);
		int bank = getBank(code[pc + 1]);
		int layer = getLayer(code[pc + 1]);
		int deathEvent;
		// Mode picks the death event: 0 gives 0, 1 gives 5, 2 gives 11, 3 gives 12.
		switch(getMode(code[pc + 1])) {
			case MODE_0:
				deathEvent = 0;
				break;
			case MODE_1:
				deathEvent = 5;
				break;
			case MODE_2:
				deathEvent = 11;
				break;
			case MODE_3:
				deathEvent = 12;
				break;
			default:
				deathEvent = 0;
				break;
		}
		// Without the pause bit, a pending stop leaves pc unchanged, so the same command is
		// retried on a later update.
		if(!pause && App.missions.stopPending) {
			return false;
		}
		if(objectIndex <= 0 || objectIndex > nodeIds.length) {
			pc += step;
			return true;
		}
		int[] ids = nodeIds[objectIndex - 1];
		boolean cameraFound = false;
		for(int i = 0; i < ids.length; i++) {
			Object3D found = App.currentWorld.find(ids[i]);
			// The first node that is a Camera becomes the active camera.
			if(found != null && Camera.class.isInstance(found)) {
				App.missions.camera = (Camera) found;
				App.currentWorld
					.setActiveCamera(App.missions.camera);
				Level2.sceneLoaded = true;
				SceneUtils.setupCamera(
					App.missions.camera,
					App.gameCanvas.viewportWidth,
					App.gameCanvas.viewportHeight);
				cameraFound = true;
				break;
			}
		}
		// The sequence reads its payload from code starting at pc + 2; the layer is passed minus
		// one, so 0 becomes -1.
		ActorSequence sequence =
			new ActorSequence(objectIndex - 1, length, pause, flag30,
				sequenceSubOp, sequenceNegative, health, bank, layer - 1, deathEvent,
				code, pc + 2);
		sequence.hasCamera = cameraFound;
		App.missions.spriteList.add(sequence);
		pc += step;
		return true;
	}

	/**
	 * Bits 16-23; 0x0305000A gives 5.
	 */
	static final int getOp(int word) {
		return (word & 0xff0000) >> 16;
	}

	/**
	 * Bits 24-29; 0x0305000A gives 3.
	 */
	static final int getLength(int word) {
		return (word & 0x3f000000) >> 24;
	}

	static final boolean isFlag30(int word) {
		return (word & 0x40000000) >> 30 == 1;
	}

	/**
	 * The shift is arithmetic, so a set bit yields -1, hence the test against 0.
	 */
	static final boolean isNegative(int word) {
		return (word & 0x80000000) >> 31 != 0;
	}

	static final int getSubOp(int word) {
		return word & 3;
	}

	static final int getMode(int word) {
		return (word & 0x60) >> 5;
	}

	static final int getIndex(int word) {
		return (word & 0x1c) >> 2;
	}

	static final boolean hasPause(int word) {
		return (word & 0x80) != 0;
	}

	static final int getBank(int word) {
		return (word & 0x700) >> 8;
	}

	static final int getLayer(int word) {
		return (word & 0x1800) >> 11;
	}

	/**
	 * Same bits as getBank, read as the label group.
	 */
	static final int getGroup(int word) {
		return (word & 0x700) >> 8;
	}

	/**
	 * Bits 13-15; 0x6000 gives 3.
	 */
	static final int getCommand(int word) {
		return (word & 0xe000) >> 13;
	}

	static final int getByte(int word) {
		return word & 0xff;
	}

	static final int getByte2(int word) {
		return (word & 0xff00) >> 8;

	}

	static final boolean isFlag16(int word) {
		return (word & 0x10000) >> 16 == 1;
	}

	static final int getField17(int word) {
		return (word & 0xe0000) >> 17;
	}

	static final int getField20(int word) {
		return (word & 0xf00000) >> 20;
	}

	static final boolean hasHighNibble(int word) {
		return (word & 0xf0000000) > 0;
	}

	/**
	 * Bits 24-27 minus one, so an empty nibble gives -1.
	 */
	static final int getNibble24(int word) {
		return ((word & 0xf000000) >> 24) - 1;
	}
}
