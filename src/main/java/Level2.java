/*
 * Holds the running mission's state: the static mission table, the sprite list of entities, a
 * timer snapshot and the aim and focus flags. startMission either loads a mission scene through
 * Level or opens StartScreen, and loadScript moves phase to PHASE_FAILED once and enters a
 * follow-up scene or the pause menu. handlePointer maps a 3x3 cell index to a screen point, finds
 * a matching active ActorSequence, damages it and stores the hit point in App.playerState.
 * updateTargetFocus arms once, when a target in STATE_2 or STATE_3 reaches past the view's lower
 * edge; it records the frame and calls updateOnEnter(true), and a later updateOnEnter(false)
 * restores the timer and adds the elapsed frames.
 */
import java.util.Stack;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

class Level2 {

	/**
	 * Scratch buffer for projected vertices, 4 floats each, shared by every instance; isClipped
	 * grows it and never shrinks it.
	 */
	private static float[] projectedVerts = new float[32];
	static final int PHASE_PLAYING = 0;
	static final int PHASE_FAILED = 1;
	static final int MODE_C = 2;
	static final int MODE_D = 3;
	static final int ITEM_0 = 0;
	static final int ITEM_1 = 1;
	static final int ITEM_2 = 2;
	static final int ITEM_3 = 3;
	static final int ITEM_4 = 4;
	static final int ITEM_5 = 5;
	static final int ITEM_6 = 6;
	static final int ITEM_7 = 7;
	static final int ITEM_8 = 8;
	static final int ITEM_9 = 9;
	static final int ITEM_10 = 10;
	static final int ITEM_11 = 11;
	static final int ITEM_12 = 12;
	static final int ITEM_13 = 13;
	static final int ITEM_14 = 14;
	static final int ITEM_15 = 15;
	static final int ITEM_16 = 16;
	static final int ITEM_17 = 17;
	static final int ITEM_18 = 18;
	static final int ITEM_19 = 19;
	static final int ITEM_20 = 20;
	static final int ITEM_21 = 21;
	static final int ITEM_22 = 22;
	static final int ITEM_23 = 23;
	static final int ITEM_24 = 24;
	static final int ITEM_25 = 25;
	static final int ITEM_26 = 26;
	static final int ITEM_27 = 27;
	static final int ITEM_28 = 28;
	static final int ITEM_29 = 29;
	static final int ITEM_30 = 30;
	static final int ITEM_SLOT_COUNT = 7;
	int phase = PHASE_PLAYING;
	int shotsLeft = 2;
	boolean pendingStart = false;
	boolean hasTargets = false;
	boolean visible = true;
	boolean resetPending = false;
	boolean stopPending = false;
	ItemBase missionState = new ItemBase();
	int currentMission;
	EntityList spriteList = new EntityList();
	String nextScript;
	String timeoutScript;
	String textLine2;
	String deathScript;
	String textLine4;
	String lastScript;
	static SaveData[] missions;
	int outcome;
	int timeLimit;
	boolean paused = false;
	AnimationSnapshot timer = new AnimationSnapshot();
	int lastTime = 0;
	int[] ammoLevels = new int[32];
	int ammoIndex;
	int stage = 0;
	boolean armed = false;
	static boolean sceneLoaded = true;
	int score = 0;
	boolean gameOver = false;
	boolean textStarted = false;
	Camera camera = null;
	boolean active = false;
	/**
	 * Index 1 selects the y component of each projected vertex in isClipped.
	 */
	private int clipComponent = 1;

	int getCooldown() {
		// Example: shotsLeft 2 with a scale of 1 gives 2*5/1 = 10, and a scale of 2 gives 5; the
		// result is truncated to int.
		return (int) (2 * (7 - shotsLeft) / ActorSequence.difficultyScale[App.optionsData.difficulty]);
	}

	void setCurrentValue(int value) {
		// ammoIndex must already point into the 32 slots.
		ammoLevels[ammoIndex] = value;
	}

	static void initMissions() {
		// Builds five entries; only mission 0 gets time limits, and missions 1 to 4 get goal 3;
		// missions 0 and 3 start available.
		missions = new SaveData[5];
		for (int i = 0; i < missions.length; ++i) {
			missions[i] = new SaveData();
		}
		missions[0].title = Localization.getMessage(2);
		missions[0].fileName = "training1.dcr";
		missions[0].fileName = "mission0.dcr";
		// Only timeLimits[0] is read by startMission, where it is divided by the difficulty scale.
		missions[0].timeLimits[0] = 60000;
		missions[0].timeLimits[1] = 40000;
		missions[0].timeLimits[2] = 40000;
		missions[0].unlocked = true;
		missions[0].available = true;
		missions[0].showsResults = false;
		missions[1].title = Localization.getMessage(3);
		missions[1].fileName = "mission1.dcr";
		missions[1].goal = 3;
		missions[1].unlocked = true;
		missions[1].available = false;
		missions[1].showsResults = true;
		missions[2].title = Localization.getMessage(4);
		missions[2].fileName = "mission2.dcr";
		missions[2].goal = 3;
		missions[2].unlocked = true;
		missions[2].available = false;
		missions[2].showsResults = true;
		missions[3].title = Localization.getMessage(5);
		missions[3].fileName = "mission3.dcr";
		missions[3].goal = 3;
		missions[3].unlocked = true;
		missions[3].available = true;
		missions[3].showsResults = true;
		missions[4].title = Localization.getMessage(6);
		missions[4].fileName = "mission4.dcr";
		missions[4].goal = 3;
		missions[4].unlocked = true;
		missions[4].available = false;
		missions[4].showsResults = true;
	}

	void resumeTiming() {
		resetPending = false;
		if (Level.current != null)
			Level.current.resumeTiming();
	}

	void resumeAfterStop() {
		stopPending = false;
		// Unlike resumeTiming, this assumes Level.current is not null.
		Level.current.resumeTiming();
	}

	void updateOnEnter(boolean enable) {
		if (enable) {
			for (int i = 0; i < Level.current.objectNames.length; ++i) {
				String name = Level.current.objectNames[i];
				// A name starting with a digit must contain a space; its leading number feeds
				// saveController, e.g. "12 door" gives 12.
				if (name.charAt(0) >= '0' && name.charAt(0) <= '9') {
					int endTurn = Integer
							.valueOf(name.substring(0, name.indexOf(' ')));
					timer.saveController(endTurn);
				}
			}
		} else {
			// Adds the frames elapsed since updateTargetFocus armed, e.g. armed at 500 and now 740
			// adds 240, to the running script if there is one.
			timer.restore();
			timer.reset();
			armed = false;
			if (Level.current != null)
				Level.current.pendingTicks += (App.activeAnim.getFrame() - lastTime);
		}
	}

	/**
	 * Starts the given mission when the HUD enables it, otherwise stores its index and opens
	 * StartScreen. Both paths end in updateOnEnter(false).
	 */
	void startMission(int mission) {
		if (App.missionStore.missionReady[mission]) {
			App.activeAnim = App.sceneClock;
			App.sceneClock.start();
			App.sceneClock.setFrame(0);
			currentMission = mission;
			stage = 0;
			// Example: 60000 with a difficulty scale of 1.5 gives a limit of 40000.
			timeLimit = (int) (missions[mission].timeLimits[0] / ActorSequence.difficultyScale[App.optionsData.difficulty]);
			App.missions.active = false;
			Level.reset();
			SceneUtils.setupCamera(App.currentWorld.getActiveCamera(),
					App.gameCanvas.viewportWidth, App.gameCanvas.viewportHeight);
			Level.enterScene(missions[mission].fileName);
			App.gameCanvas.setScreen(null);
			Level.previous = null;
			App.pendingWorld = null;
			paused = false;
			App.playerState.reset();
			App.setGameState(7);
			App.missions.phase = PHASE_PLAYING;
			App.missions.outcome = 0;
			App.overlay.resetLevel();
		} else {
			App.selectedIndex = mission;
			App.gameCanvas.setScreen(new StartScreen(
					App.gameCanvas.currentScreen));
		}
		updateOnEnter(false);
	}

	void loadScript(int index, String script) {
		// Only the first call after phase returns to PHASE_PLAYING proceeds.
		if (App.missions.phase != PHASE_PLAYING)
			return;
		App.missions.phase = PHASE_FAILED;
		Level.current = null;
		// A new stack drops the earlier scene history before the script scene is entered.
		Level.sceneStack = new Stack<String>();
		if (script != null) {
			Level.enterScene(script);
			Level.updateCurrent();
		} else
			App.gameCanvas
					.setScreen(new PauseMenuScreen());
	}

	static final int screenX(int index) {
		// Returns the centre of one of three equal columns: menuX 0 and menuWidth 240 give 40, 120
		// and 200 for indexes 0, 1 and 2.
		return App.menuX + App.menuWidth / 6 + index * App.menuWidth / 3;
	}

	static final int screenY(int index) {
		return App.menuY + App.menuHeight / 6 + index * App.menuHeight / 3;
	}

	void handlePointer(int index, int damage) {
		if (!hasTargets || !App.playerState.canShoot())
			return;
		visible = true;
		App.playerState.fire(index);
		// The column is index/3 and the row is 2 - index%3, so index 0 is the bottom-left cell and
		// index 5 is the top of the middle column.
		int cellX = screenX(index / 3);
		int cellY = screenY(2 - index % 3);
		// -1 means no cell, so the hit point goes to the centre cell; after the search index falls
		// back to 4.
		if (index == -1) {
			cellX = screenX(1);
			cellY = screenY(1);
		}
		App.playerState.hitX = cellX;
		App.playerState.hitY = cellY;
		App.playerState.targetHit = false;
		Entity entity = null;
		int entityIndex;
		for (entityIndex = 0; entityIndex < spriteList.entities.size(); ++entityIndex) {
			entity = (Entity) spriteList.entities.elementAt(entityIndex);
			// Only active entities whose flags equal ActorSequence.TYPE_1 are candidates.
			if (entity.flags != ActorSequence.TYPE_1 || !entity.isActive())
				continue;
			int cell = ((ActorSequence) entity).area;
			// A target with area 14 is matched by its screen position below rather than by
			// cell.
			if (cell != -1 && (index == -1 || cell == index)) {
				if (cell != 14)
					index = cell;
				// A match whose endEvent is non-zero does not stop the search, but index keeps its
				// cell.
				if (((ActorSequence) entity).endEvent == 0) {
					break;
				}
			}
			// For an area-14 target, the origin is taken into camera space, then through the
			// projection, and the cell it lands in is compared with index.
			if (index != -1 && cell == 14) {
				int hit = 0;
				Transform transform = new Transform();
				entity.node.getTransformTo(camera, transform);
				float[] point = { 0, 0, 0, 1 };
				transform.transform(point);
				camera.getProjection(transform);
				transform.transform(point);
				// A positive w means the point lies in front of the camera.
				if (point[3] > 0) {
					float ndcX = point[0] / point[3];
					float ndcY = point[1] / point[3];
					if (ndcX >= -1 && ndcX <= 1 && ndcY >= -1 && ndcY <= 1) {
						// The row term reduces to the floor of (ndcY+1)*1.5, so the cell is
						// column*3 + row; ndcX 0.2 and ndcY -0.5 give 1*3 + 0 = 3.
						if (index == (int) ((ndcX + 1) * 3.0 / 2.0) * 3
								+ (2 - (2 - (int) ((ndcY + 1) * 3.0 / 2.0)))) {
							// NDC is mapped onto the menu rectangle with y flipped, so ndcY 1
							// lands on menuY.
							int cursorX = (int) (App.menuX + App.menuWidth
									* (ndcX + 1) / 2);
							int cursorY = (int) (App.menuY + App.menuHeight
									* (1 - ndcY) / 2);
							App.playerState.hitX = cursorX;
							App.playerState.hitY = cursorY;
							hit = 1;
							break;
						}
					}
				}
				if (hit == 1)
					break;
			} else
				continue;

		}
		// Reaching the end of the loop without a break means no target was chosen, so the last
		// element examined is discarded.
		if (entityIndex == spriteList.entities.size())
			entity = null;
		if (index == -1) {
			index = 4;
		}
		// On a hit, the hit point moves to the projected position of getEighthNode's node when it
		// lies in front of the camera, e.g. x NDC 0.5 with menuWidth 240 gives menuX + 120 + 60.
		if (entity != null) {
			((ActorSequence) entity).applyDamage(damage);
			App.playerState.stats.hits++;
			App.playerState.targetHit = true;
			Transform transform = new Transform();
			Node node = ((ActorSequence) entity).getEighthNode();
			if (node != null) {
				node.getTransformTo(camera, transform);
				if (node != null) {

					float point[] = { 0, 0, 0, 1 };
					transform.transform(point);
					camera.getProjection(transform);
					transform.transform(point);
					if (point[3] > 0) {
						int px = App.menuX + App.menuWidth / 2
								+ (int) (point[0] / point[3] * (App.menuWidth / 2));
						int py = App.menuY + App.menuHeight / 2
								- (int) (point[1] / point[3] * (App.menuHeight / 2));
						App.playerState.hitX = px;
						App.playerState.hitY = py;
					}
				}
			}
		}
	}

	void updateTargetFocus() {
		// Once armed, further calls do nothing until updateOnEnter(false) clears the flag.
		if (armed)
			return;
		Camera activeCamera = App.currentWorld.getActiveCamera();
		int size = App.missions.spriteList.entities.size();
		int i = 0;
		for (; i < size; ++i) {
			Entity entity = (Entity) App.missions.spriteList.entities
					.elementAt(i);
			if (entity.flags == ActorSequence.TYPE_1
					&& ((ActorSequence) entity).isActive()
					&& (entity.state == Entity.STATE_2 || entity.state == Entity.STATE_3)
					&& isClipped(entity.node, activeCamera)) {
				armed = true;
				// This frame is what updateOnEnter(false) later subtracts to get the elapsed
				// ticks.
				lastTime = App.activeAnim.getFrame();
				((ActorSequence) entity).isTimed = true;
				updateOnEnter(true);
				break;
			}
		}
	}

	// True if any projected vertex of the node lies below the view's lower edge.
	boolean isClipped(Node node, Camera camera) {
		// Groups recurse into their children, Meshes test their vertices, and any other node
		// returns false.
		if (Group.class.isInstance(node)) {
			Group group = (Group) node;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; ++i)
				if (isClipped(group.getChild(i), camera))
					return true;
		} else {
			if (Mesh.class.isInstance(node)) {
				Mesh mesh = (Mesh) node;
				int vertexCount = mesh.getVertexBuffer().getVertexCount();
				// Example: a mesh with 20 vertices grows the buffer to 80 floats.
				if (vertexCount * 4 > projectedVerts.length)
					projectedVerts = new float[vertexCount * 4];
				SceneUtils.transformMeshVertices(mesh, camera, projectedVerts);
				for (int i = 0; i < vertexCount; ++i) {
					float result = projectedVerts[i * 4 + clipComponent]
							/ projectedVerts[i * 4 + 3];
					if (result < -1.0f)
						return true;
				}
			}
			return false;
		}
		return false;
	}

}
