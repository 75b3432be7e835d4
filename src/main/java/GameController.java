import java.util.Stack;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

class GameController {

    static final int STATE_MENU = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_OVER = 3;

    boolean isPaused = false;
    static final int LAYER_NONE = 0;
    static final int LAYER_MISSION = 1;
    static final int LAYER_TARGET = 2;
    static final int LAYER_UNIT = 3;
    static final int LAYER_HUD = 4;
    static final int LAYER_MENU = 5;
    static final int LAYER_FONT = 6;
    static final int LAYER_ICON = 7;
    static final int LAYER_BACK = 8;
    static final int LAYER_FRONT = 9;
    static final int LAYER_EFFECT = 10;
    static final int LAYER_EMPTY = 11;
    static final int LAYER_ALT = 12;
    static final int LAYER_EXTRA = 13;
    static final int KEY_LEFT = 14;
    static final int KEY_RIGHT = 15;
    static final int KEY_UP = 16;
    static final int KEY_DOWN = 17;
    static final int KEY_FIRE = 18;
    static final int KEY_SELECT = 19;
    static final int KEY_OK = 20;
    static final int KEY_BACK = 21;
    static final int KEY_HOME = 22;
    static final int KEY_MENU = 23;
    static final int KEY_PAUSE = 24;
    static final int KEY_ALT = 25;
    static final int KEY_ZOOM = 26;
    static final int KEY_SCROLL = 27;
    static final int KEY_SOFT = 28;
    static final int KEY_EXTRA = 29;
    static final int KEY_LAST = 30;
    static final int KEY_DEFAULT = 7;

    // projected vertices, grown on demand by isClipped
    private static float[] projectedVerts = new float[32];
    static SaveData[] missions;
    // index of the running mission
    int currentMission;
    // list of entities operated by this game
    EntityList entities = new EntityList();
    String nextScript;
    String caption;
    String label;
    String note;
    String detail;
    String currentScript;
    ItemBase scoreBoard = new ItemBase();
    boolean isTracking = false;
    boolean isActive = true;
    boolean isSaving = false;
    boolean isLoading = false;
    // coordinate of the projected vertices checked by isClipped
    private int clipComponent = 1;
    int loadStage = 0;
    int maxTurns = 2;

    int getTurnDelay() {
        // With maxTurns 2 this is 2 * 5 = 10 divided by the difficulty scale, e.g. 10 / 2.0 = 5.
        // optionsData.difficulty must index difficultyScale.
        return (int) ((2 * (7 - this.maxTurns)) / ActorSequence.difficultyScale[App.optionsData.difficulty]);
    }
    int turnIndex;
    int stepIndex;
    int startTurn;
    boolean isReady = false;
    AnimationSnapshot tracker = new AnimationSnapshot();
    int trackStart = 0;
    // values stored by recordInput
    int[] inputLog = new int[32];
    int inputIndex;

    void recordInput(int keyCode) {
        // inputIndex is not advanced here, so repeated calls overwrite the same slot. It must stay
        // below 32.
        this.inputLog[this.inputIndex] = keyCode;
    }
    // index of the current segment
    int moveIndex = 0;
    boolean hasHit = false;
    static boolean isFirstRun = true;

    static void initMissions() {
        // MissionMenu lists five missions starting at FIRST_MISSION, and ResultScreen walks this
        // array, so both depend on this length.
        missions = new SaveData[5];
        for (int i = 0; i < missions.length; i++) {
            missions[i] = new SaveData();
        }

        missions[0].title = Localization.getMessage(2);
        missions[0].fileName = "training1.dcr";
        missions[0].fileName = "mission0.dcr";
        // startMission reads timeLimits[moveIndex] with moveIndex reset to 0. Only this mission
        // sets limits here.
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
        // Besides mission 0, this is the only mission unlocked from the start.
        missions[3].available = true;
        missions[3].showsResults = true;

        missions[4].title = Localization.getMessage(6);
        missions[4].fileName = "mission4.dcr";
        missions[4].goal = 3;
        missions[4].unlocked = true;
        missions[4].available = false;
        missions[4].showsResults = true;

    }

    void onResume() {
        this.isSaving = false;
        if (Level.current != null) {
            Level.current.resumeTiming();
        }
    }

    void stopTracking() {
        this.isLoading = false;
        // Unlike onResume, this does not check Level.current, so a script must be running.
        Level.current.resumeTiming();
    }

    /**
     * When enabled, feeds the numbers that start the lines of the running
     * script to the tracker; otherwise stops the tracker and adds the time
     * spent tracking to the script's paused time.
     */
    void setTracking(boolean enabled) {
        if (enabled) {
            for (int i = 0; i < Level.current.objectNames.length; i++) {
                String script = Level.current.objectNames[i];
                // Only lines starting with a digit count. Such a line must also contain a space,
                // e.g. "1500 go" adds 1500.
                if (script.charAt(0) >= '0' && script.charAt(0) <= '9') {
                    int delay = Integer.valueOf(script.substring(0, script.indexOf(' ')));
                    this.tracker.saveController(delay);
                }
            }
        } else {
            this.tracker.restore();
            this.tracker.reset();
            this.hasHit = false;
            // The time since checkCameraHit set trackStart is added to pendingTicks of the running
            // script, if there is one.
            if (Level.current != null)
                Level.current.pendingTicks += App.activeAnim.getFrame() - this.trackStart;
        }
    }
    int selectedMission = 0;
    boolean isMuted = false;

    /**
     * Starts the mission at the given index if it is available, otherwise
     * opens the help screen for it.
     */
    void startMission(int index) {
        if (App.missionStore.missionReady[index]) {
            App.activeAnim = App.sceneClock;
            App.sceneClock.start();
            App.sceneClock.setFrame(0);
            currentMission = index;
            this.moveIndex = 0;
            // Both fields get the scaled limit, e.g. 60000 / 1.5 = 40000.
            this.stepIndex = this.startTurn = (int) (missions[currentMission].timeLimits[this.moveIndex] / ActorSequence.difficultyScale[App.optionsData.difficulty]);
            // Clearing isNetwork makes ResultScreen show playerStats instead of saved results.
            App.missions.active = false;
            Level.reset();
            SceneUtils.setupCamera(App.currentWorld.getActiveCamera(), App.gameCanvas.viewportWidth, App.gameCanvas.viewportHeight);
            Level.enterScene(missions[index].fileName);
            App.gameCanvas.setScreen(null);
            Level.previous = null;
            App.pendingWorld = null;
            isReady = false;
            App.playerState.reset();
            App.setGameState(7);
            // This resets the guard in loadScreen so later loads can proceed.
            App.missions.phase = Level2.PHASE_PLAYING;
            App.missions.outcome = 0;

            App.overlay.resetLevel();
        } else {
            App.selectedIndex = index;
            App.gameCanvas.setScreen(new StartScreen(App.gameCanvas.currentScreen));
        }
        // This runs in both branches, also when only the help screen opens and no script runs.
        setTracking(false);
    }
    // camera pointer used for projection and frustum calculations
    Camera camera = null;
    boolean isNetwork = false;

    /**
     * Runs the given script, or opens the game menu when there is none. Does
     * nothing while a load is already in progress.
     */
    void loadScreen(int stage, String script) {

        // A nonzero loadStage means a load is under way, and the call is dropped instead of
        // queued.
        if (App.missions.phase != Level2.PHASE_PLAYING) {
            return;
        }
        App.missions.phase = Level2.PHASE_FAILED;
        Level.current = null;
        Level.sceneStack = new Stack();

        if (script != null) {
            Level.enterScene(script);
            Level.updateCurrent();
        } else {
            App.gameCanvas.setScreen(new PauseMenuScreen());
        }
    }

    static final int getCenterX(int col) {
        // This gives the centre of a third of the panel, e.g. with x 0 and width 240 the columns
        // centre at 40, 120 and 200.
        return App.menuX + App.menuWidth / 6 + col * App.menuWidth / 3;
    }

    static final int getCenterY(int row) {
        return App.menuY + App.menuHeight / 6 + row * App.menuHeight / 3;
    }

    /**
     * Selects a unit in the given cell of the 3x3 grid (-1 for any cell),
     * passes it the command and places the player's marker on it.
     *
     * @param index The grid zone to check for selected units and targets at.
     */
    void handlePointer(int index, int damage) {

        if (!this.isTracking) {
            return;
        }

        if (!App.playerState.canShoot()) {
            return;
        }
        this.isActive = true;
        App.playerState.fire(index);
        // Cells are numbered col * 3 + (2 - row), so 0 is bottom-left, 2 top-left and 8 top-right.
        int col = index / 3;
        int row = 2 - index % 3;
        int selectedX = getCenterX(col);
        int selectedY = getCenterY(row);

        // For -1, Java division gives col 0 and row 3, which lies outside the grid, so the centre
        // cell is used instead.
        if (index == -1) {
            col = 1;
            row = 1;
            selectedX = getCenterX(col);
            selectedY = getCenterY(row);
        }

        // place the marker at the centre of the chosen cell
        App.playerState.hitX = selectedX;
        App.playerState.hitY = selectedY;
        App.playerState.targetHit = false;

        int i;
        Entity selected = null;
        // find the unit to select
        for (i = 0; i < this.entities.entities.size(); i++) {
            selected = (Entity) this.entities.entities.elementAt(i);
            if (selected.flags == 1 && selected.isActive()) {
                int area = ((ActorSequence) selected).area;
                // this matched the requested index or it was unspecified for a general selection
                if (area != -1 && (index == -1 || area == index)) {
                    if (area != 14) {
                        index = area;
                    }
                    if (((ActorSequence) selected).endEvent == 0) {
                        break;
                    }
                }
                // units in zone 14 are matched by their projected screen position
                if (index != -1 && area == 14) {
                    boolean found = false;
                    Transform transform = new Transform();
                    selected.node.getTransformTo(this.camera, transform);
                    float[] point = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                    transform.transform(point);
                    this.camera.getProjection(transform);
                    transform.transform(point);
                    // A positive w means the point is in front of the camera. Otherwise the
                    // division is skipped.
                    if (point[3] > 0.0f) {
                        float px = point[0] / point[3];
                        float py = point[1] / point[3];
                        if (px >= -1.0f && px <= 1.0f && py >= -1.0f && py <= 1.0f) {
                            // Screen coordinates
                            int cellCol = (int) ((1.0f + px) * 3.0 / 2.0);
                            // The expression reduces to cellCol * 3 plus the row from py, using the
                            // same numbering as index. For px = 0 and py = 0 this gives 1 * 3 + 1
                            // = 4.
                            int cell = cellCol * 3 + (2 - (2 - (int) ((1.0f + py) * 3.0 / 2.0)));
                            if (index == cell) {
                                selectedX = (int) (App.menuX + App.menuWidth * (1 + px) / 2);
                                // y is flipped because projected y grows upwards while screen y
                                // grows downwards.
                                selectedY = (int) (App.menuY + App.menuHeight * (1 - py) / 2);
                                App.playerState.hitX = selectedX;
                                App.playerState.hitY = selectedY;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }
        // A loop that ran to the end without a break leaves the last entity examined in selected,
        // so it is discarded.
        if (i == this.entities.entities.size()) {
            selected = null;
        }

        if (index == -1) {
            row = 4;
        }

        if (selected != null) {
            // command the unit and move the marker onto its projected position
            ((ActorSequence) selected).applyDamage(damage);
            App.playerState.stats.hits++;
            App.playerState.targetHit = true;
            Transform transform = new Transform();
            Node unitNode = ((ActorSequence) selected).getEighthNode();
            // Without a target node the marker stays at the cell centre set above.
            if (unitNode != null) {
                unitNode.getTransformTo(this.camera, transform);
            }
            if (unitNode != null) {
                float[] point = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                transform.transform(point);
                this.camera.getProjection(transform);
                transform.transform(point);
                if (point[3] > 0.0f) {
                    selectedX = App.menuX + App.menuWidth / 2 + (int) (point[0] / point[3] * (App.menuWidth / 2));
                    selectedY = App.menuY + App.menuHeight / 2 - (int) (point[1] / point[3] * (App.menuHeight / 2));
                    App.playerState.hitX = selectedX;
                    App.playerState.hitY = selectedY;
                }
            }
        }

    }

    /**
     * Looks for a living unit in state 2 or 3 whose node passes isClipped
     * for the active camera; the first one found is marked as spotted and
     * tracking starts.
     */
    void checkCameraHit() {
        // hasHit stays set until setTracking(false) clears it, so only one unit is spotted per
        // tracking run.
        if (this.hasHit) {
            return;
        }
        boolean hit = false;
        Camera camera = App.currentWorld.getActiveCamera();
        int count = App.missions.spriteList.entities.size();
        for (int i = 0; i < count; i++) {
            Entity entity = (Entity) App.missions.spriteList.entities.elementAt(i);
            if (entity.flags != 1) {
                continue;
            }
            if (!((ActorSequence) entity).isActive()) {
                continue;
            }
            // Only units in state 2 or 3 can be spotted.
            if (entity.state != 2 && entity.state != 3) {
                continue;
            }
            hit = isClipped(((ActorSequence) entity).node, camera);
            if (hit) {
                this.hasHit = true;
                this.trackStart = App.activeAnim.getFrame();
                ((ActorSequence) entity).isTimed = true;
                setTracking(true);
                return;
            }
        }
    }

    /**
     * Tells whether a mesh, or any mesh below a group, has a vertex whose
     * projected coordinate is below -1.
     *
     * @param node to verify - input values are not modified
     * @param camera viewing object to check against
     */
    boolean isClipped(Node node, Camera camera) {
        // Groups are searched depth first and stop at the first match. Node types other than Group
        // and Mesh never match.
        if (Group.class.isInstance(node)) {
            Group group = (Group) node;
            int numChildren = group.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                if (isClipped(group.getChild(i), camera)) {
                    return true;
                }
            }
            return false;
        } else if (Mesh.class.isInstance(node)) {
            Mesh mesh = (Mesh) node;
            int vertexCount = mesh.getVertexBuffer().getVertexCount();
            // Each vertex takes four floats (x, y, z, w). The shared buffer only grows.
            if (4 * vertexCount > projectedVerts.length) {
                projectedVerts = new float[4 * vertexCount];
            }
            SceneUtils.transformMeshVertices(mesh, camera, projectedVerts);
            for (int i = 0; i < vertexCount; i++) {
                // One vertex past -1 is enough to return true.
                float position = projectedVerts[(i * 4) + this.clipComponent] / projectedVerts[(i * 4) + 3];
                if (position < -1.0f) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
