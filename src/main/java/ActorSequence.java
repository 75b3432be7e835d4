/*
 * Drives one scripted actor in the 3D scene through a list of packed frame entries, each naming a
 * clip or animation controller, a reference node and a duration. The constructor resolves the
 * actor's nodes, hides them if asked and starts frame 0. After that, isAlive runs once per tick:
 * it advances the TrackPlayer, replays clips for step or move repeats, snaps to target poses and
 * moves frameCursor on until it returns false. applyDamage swaps the running clip for a hit clip
 * and records where to resume, and startDeath picks a death clip. The status field chooses the
 * branch: 2 for a clip frame, 3 for an instant placement, 5 for dying.
 */
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

class ActorSequence extends Entity {

	static final int NONE = -1;

	final static int STATE_IDLE = 0;
	final static int STATE_WALK = 1;
	final static int STATE_TURN = 2;
	final static int STATE_RUN = 3;
	final static int STATE_HIT = 4;
	final static int STATE_STAND = 5;
	final static int STATE_JUMP = 6;
	final static int STATE_FALL = 7;
	final static int STATE_ATTACK = 8;
	final static int STATE_DEFEND = 9;
	final static int STATE_DIE = 10;
	final static int STATE_SPECIAL = 11;
	final static int STATE_VICTORY = 12;
	final static int STATE_STUN = 13;

	/**
	 * Four elements so the last can hold w = 1 when a reference node's position goes through a
	 * Transform.
	 */
	float[] tmpPosition = new float[4];
	float[] tmpOrientation = new float[4];
	int currentIndex;

	/**
	 * Indexed by App.optionsData.difficulty to scale the damage dealt to the player in
	 * applyHitEffects.
	 */
	static final float[] difficultyScale = { 1.0f, 1.2f, 1.5f };
	static final float[] sweepVolumes = { 1.0f, 1.2f, 1.5f };

	int frameCount;

	int actorId;

	/**
	 * This actor's entries start at sequenceOffset, so the one read is frameIndices[sequenceOffset
	 * + frameCursor].
	 */
	int[] frameIndices;
	int frameCursor = 0;

	int[] nodeIds = null;

	int remainingHealth;

	Node[] nodes;
	AnimationController activeAnimation = null;

	float[] startPosition = new float[3];
	float[] targetPosition = new float[3];
	float[] targetOrientation = new float[4];

	boolean hasTarget = false;
	boolean hasHitEffects = false;

	int pendingJump = 0;

	/**
	 * Number of clip replays for a move frame, and how many have run; both return to 0 when the
	 * move ends.
	 */
	int moveDuration = 0;
	int moveElapsed = 0;

	boolean hideNodes;

	boolean isHeavy;
	int attackStyle;
	int hitIndex;

	boolean isGroupRoot;

	int stepDuration;

	/**
	 * True while a hit clip plays; nextSequence and resumeProgress hold the interrupted clip's
	 * index and progress.
	 */
	boolean isWaiting;
	int nextSequence;
	float resumeProgress;

	int endEvent;

	boolean isTarget;

	/**
	 * -1 means no cooldown has been assigned yet; a positive value freezes the actor for that many
	 * calls; applyDamage sets it to 0.
	 */
	int cooldown;

	int area;
	boolean isFlipped;

	boolean hasCamera;
	boolean isTimed;

	int sequenceOffset;

	/**
	 * Each mission flag is only ever set to true here; EntityList.refreshState clears them. The
	 * menu opens only when no mission is running, no player actor is stopping it and no screen is
	 * showing.
	 */
	ActorSequence(int actorId, int frameCount, boolean isPlayer,
			boolean isEnemy, int startState, boolean hideNodes, int health,
			int style, int hitIdx, int deathEvent, int[] frameIndices,
			int sequenceOffset) {
		this.state = startState;
		this.hideNodes = hideNodes;

		this.isHeavy = false;
		this.stepDuration = 0;
		this.isWaiting = false;
		this.nextSequence = -1;
		this.endEvent = -1;

		this.isTarget = false;
		this.cooldown = -1;

		this.actorId = actorId;
		this.sequenceOffset = sequenceOffset;

		this.extra = null;
		this.anim = null;
		this.flags = 1;

		this.frameIndices = frameIndices;
		this.frameCount = frameCount;

		this.selected = isPlayer;

		this.remainingHealth = health;
		this.isTarget = health > 0;

		this.isHeavy = isEnemy;
		this.attackStyle = style;
		this.hitIndex = hitIdx;
		this.endEvent = deathEvent;
		if (this.isHeavy)
			App.missions.pendingStart = true;
		if (this.isTarget)
			App.missions.hasTargets = true;
		if (this.state == 3)
			App.missions.resetPending = true;
		if (this.selected)
			App.missions.stopPending = true;
		if (!App.missions.active && !App.missions.stopPending
				&& App.gameCanvas.currentScreen == null
				&& (this.isTarget || !Level.current.pendingFlag))
			App.gameCanvas.setScreen(new MenuScreen());
		this.nodeIds = Level.current.nodeIds[actorId];
		Node root = (Node) App.currentWorld
				.find(this.nodeIds[0]);
		if (root != null)
			this.node = root.getParent();
		// The actor moves its first node itself when the parent has this user ID or there is only
		// one node; this also decides whether hiding acts on every node or only on the parent.
		this.isGroupRoot = this.node.getUserID() == 421721094
				|| this.nodeIds.length == 1;
		if (this.isGroupRoot)
			this.node = root;
		this.nodes = new Node[this.nodeIds.length];
		SceneUtils.findNodes(this.nodes, this.nodeIds);
		this.anim = new TrackPlayer(this.nodes);
		for (int i = 0; i < this.nodes.length; i++) {
			if (!this.hideNodes || !this.isGroupRoot)
				continue;
			this.nodes[i].setRenderingEnable(false);
			this.nodes[i].setPickingEnable(false);
		}

		if (this.hideNodes && !this.isGroupRoot) {
			this.node.setRenderingEnable(false);
			this.node.setPickingEnable(false);
		}

		App.missions.spriteList.removeByActorId(actorId);

		// Frame 0 starts here, so the actor already has its first clip or pose before the first
		// isAlive call.
		startSequenceFrame();
		onStart();
		this.isTimed = false;
	}

	/**
	 * Returns false when the mission phase is not 0, when a death clip has finished, or when no
	 * frames are left. The elapsed argument is only passed on in the recursive call.
	 */
	boolean isAlive(int elapsed) {
		if (App.missions.phase != 0)
			return false;
		if (this.status == 1)
			return true;
		if (this.cooldown > 0) {
			this.cooldown--;
			return true;
		}
		// When the hit clip ends, health that reached zero during the wait starts death. Otherwise
		// the interrupted clip replays from its saved progress.
		if (this.isWaiting) {
			if (this.anim.isPlaying()) {
				this.anim.advance(100);
			} else {
				this.isWaiting = false;
				if (this.remainingHealth <= 0) {
					startDeath();
				} else {
					if (this.nextSequence > -1) {
						this.extra = Level.current.hooks[this.nextSequence];
						this.currentIndex = this.nextSequence;
						this.anim.play(this.extra, false);
						this.anim.setProgress(this.resumeProgress);
						this.anim.resume();
					}
				}
			}
			return true;
		}

		if (this.anim.isPlaying()) {
			if (this.hasTarget && this.status == 2)
				onSequenceEnd();
			if (this.hasHitEffects) {
				applyHitEffects();
			}
			// A death clip advances more slowly than the normal 120 per call: 80, or 25 for a
			// heavy actor.
			if (this.status == 5) {
				if (this.isHeavy) {
					this.anim.advance(25);
				}
				else {
					this.anim.advance(80);
				}
			} else {
				this.anim.advance(120);
			}
			return true;
		}

		// A clip frame without a reference node replays its clip once per remaining step, so
		// stepDuration 2 plays it three times in all. A dying actor skips the replay.
		if (this.stepDuration > 0) {
			if (this.status != 5) {
				this.anim.setRange(0.0F, 1.0F);
				this.anim.setProgress(0.0F);
				this.anim.resume();
				this.stepDuration--;
				onStep();
				return true;
			}
		} else if ((this.moveDuration == 0 || this.moveElapsed == this.moveDuration)
				&& this.hasTarget && this.status == 2)
			this.node.setTranslation(
					this.targetPosition[0], this.targetPosition[1],
					this.targetPosition[2]);

		if (this.status == 5)
			return false;

		// With moveDuration 2, moveElapsed becomes 1 and then 2, and each time the clip replays.
		// At 3 both counters reset, so the clip plays three times.
		if (this.moveDuration > 0) {
			this.moveElapsed++;
			if (this.moveElapsed <= this.moveDuration) {
				this.anim.setRange(0.0F, 1.0F);
				this.anim.setProgress(0.0F);
				this.anim.resume();
				return true;
			}
			this.moveDuration = 0;
			this.moveElapsed = 0;
		}

		// The target orientation is applied only here, after every repeat is done.
		if (this.status == 2 && this.hasTarget) {
			this.node.setTranslation(
					this.targetPosition[0], this.targetPosition[1],
					this.targetPosition[2]);
			this.node.setOrientation(
					this.targetOrientation[0], this.targetOrientation[1],
					this.targetOrientation[2], this.targetOrientation[3]);
		}

		onStep();

		if (this.hasTarget) {
			this.hasTarget = false;
		}

		// pendingJump holds a 1-based frame to jump to, and 0 means no jump. For example, 3 sends
		// the cursor to frame 2 on the next call.
		if (this.pendingJump != 0) {
			this.frameCursor = this.pendingJump - 1;
			this.pendingJump = 0;
			return true;
		}

		// A frame that placed the actor at once (status 3) is followed by another step in the same
		// call, so placements cost no tick.
		if (this.frameCursor < this.frameCount) {
			startSequenceFrame();
			if (this.status == 3)
				return isAlive(elapsed);
			return true;
		}
		return false;
	}

	void onRemove() {
		if (this.hideNodes && this.isGroupRoot) {
			for (int i = 0; i < this.nodes.length; i++) {
				this.nodes[i].setRenderingEnable(false);
				this.nodes[i].setPickingEnable(false);
			}
		}
		if (this.hideNodes && !this.isGroupRoot) {
			this.node.setRenderingEnable(false);
			this.node.setPickingEnable(false);
		}
	}

	/**
	 * Has no effect while dying or once health is at zero or below. A hit taken during a hit clip
	 * only lowers health. A surviving actor pauses its clip and keeps its progress (0 if the clip
	 * had stopped) and its index, then plays the first hit clip. A fatal hit starts death at once.
	 */
	void applyDamage(int amount) {
		if (this.status == 5)
			return;
		if (this.remainingHealth <= 0)
			return;
		this.cooldown = 0;
		this.remainingHealth -= amount;
		if (this.isWaiting)
			return;
		if (this.remainingHealth > 0) {
			if (this.anim.isPlaying()) {
				this.anim.pause();
				this.resumeProgress = this.anim.getProgress();
			} else {
				this.resumeProgress = 0.0F;
			}
			if (this.extra != null) {
				this.nextSequence = this.extra.getIndex();
				this.extra = Level.current.hooks[Level.HIT_CLIPS[0]];
				this.currentIndex = Level.HIT_CLIPS[0];
				this.anim.play(this.extra, false);
				this.anim.setRange(0.0F, 1.0F);
				this.anim.resume();
			}
			this.isWaiting = true;
		} else {
			startDeath();
		}

		if (this.hasHitEffects) {
			hideLimbNodes();
			this.hasHitEffects = false;
		}
	}

	/**
	 * The end event adds its score from EVENT_SCORES. Event 5 costs a life. Event 11 loads a
	 * script, and so does event 12 when textLine2 is set; without it, event 12 counts a kill and
	 * costs a life. Any other value, -1 included, counts a kill.
	 */
	void startDeath() {

		if (this.isTimed) {
			App.missions.updateOnEnter(false);
		}
		if (this.anim != null && this.anim.isPlaying()) {
			this.anim.pause();
		}
		if (this.endEvent != -1) {
			App.playerState.stats.totalDamage += Level.EVENT_SCORES[this.endEvent];
		}
		if (this.endEvent == 5) {
			App.playerState.loseLife();
		} else if (this.endEvent == 11) {
			App.missions.loadScript(1, App.missions.textLine4);
		} else if (this.endEvent == 12) {
			if (App.missions.textLine2 != null) {
				App.missions.loadScript(1, App.missions.textLine2);
			} else {
				App.playerState.stats.kills++;
				App.playerState.loseLife();
			}
		} else {
			App.playerState.stats.kills++;
		}
		// nextInt() % 4 lies in -3..3, and negating gives 0..3. Styles 5, 2 and 4 give 5, 3 and 4.
		// Style 3 picks 1 or 3 and style 1 picks 0 or 2 by the low bit. For example, -6 gives 2,
		// which style 1 keeps.
		int chosen = SceneUtils.random.nextInt() % 4;
		if (chosen < 0)
			chosen = -chosen;
		if (this.attackStyle == 5) {
			chosen = 5;
		} else if (this.attackStyle == 2) {
			chosen = 3;
		} else if (this.attackStyle == 3) {
			chosen = (chosen & 0x1) != 0 ? 1 : 3;
		} else if (this.attackStyle == 1) {
			chosen = (chosen & 0x1) != 0 ? 0 : 2;
		} else if (this.attackStyle == 4) {
			chosen = 4;
		}
		if (this.attackStyle == 7) {
			this.anim.play(null, false);
			this.status = 5;
			return;
		}
		// With a time limit set, hook 100 plays instead of the chosen death clip.
		if (App.missions.timeLimit == 0) {
			this.extra = Level.current.hooks[Level.DEATH_CLIPS[chosen]];
		}
		else {
			this.extra = Level.current.hooks[100];
			this.currentIndex = 100;
		}
		this.anim.play(this.extra, false);
		this.anim.setRange(0.0F, 1.0F);
		this.anim.resume();

		this.status = 5;
	}

	/**
	 * Shows the two limb nodes of hitIndex by clip progress: the first below 0.2 and from 0.5 to
	 * below 0.75, the second from 0.2 to below 0.5, neither from 0.75 on. The pair is limbNodes[2
	 * * hitIndex] and the next one, so hitIndex 1 uses 2 and 3.
	 */
	void applyHitEffects() {
		float progress = this.anim.getProgress();
		boolean showFirst = false;
		boolean showSecond = false;
		if (progress < 0.2F) {
			showFirst = true;
		} else if (progress < 0.5F) {
			if (!this.selected) {
				// Damage is taken on every call inside the band. For example, difficulty 2 gives 5 *
				// 1.5 = 7.5, truncated to 7.
				App.playerState.takeDamage((int) (5.0F * difficultyScale[App.optionsData.difficulty]));

				App.missions.visible = true;

				// vibrate(0) stops any running vibration before a new 100 ms pulse starts.
				if (App.optionsData.toggles[3]) {
					SWATlet.display.vibrate(0);
					SWATlet.display.vibrate(100);
				}
				SWATlet.playHitSound();
			}
			showSecond = true;
		} else if (progress < 0.75F) {
			showFirst = true;
		}
		if (this.anim.limbNodes[2 * this.hitIndex] != null) {
			SceneUtils.setNodeEnabled(this.anim.limbNodes[2 * this.hitIndex],
					showFirst);
		}
		if (this.anim.limbNodes[2 * this.hitIndex + 1] != null) {
			SceneUtils.setNodeEnabled(
					this.anim.limbNodes[2 * this.hitIndex + 1], showSecond);
		}
	}

	/**
	 * Covers the limb pairs of hitIndex 0 and 1.
	 */
	void hideLimbNodes() {
		for (int i = 0; i < 4; i++)
			if (this.anim.limbNodes[i] != null)
				SceneUtils.setNodeEnabled(this.anim.limbNodes[i], false);
	}

	int getActorId() {
		return this.actorId;
	}

	Node getEighthNode() {
		return this.nodes.length > 7 ? this.nodes[7] : null;
	}

	/**
	 * Decodes the current entry into an object index, a reference index, a duration, a reverse
	 * flag, a jump and an area, and starts that frame. With frameCount 0 only the visibility step
	 * and the increment run.
	 */
	void startSequenceFrame() {

		int objectIndex = -1;
		int refIndex;
		boolean updateNodes = false;
		if (this.frameCount > 0) {
			objectIndex = Level.getByte(this.frameIndices[this.sequenceOffset + this.frameCursor]);
			// Both indices are stored 1-based, so 0 means none. A stored 4 selects objectNames[3]
			// and hooks[3].
			refIndex = Level.getByte2(this.frameIndices[this.sequenceOffset + this.frameCursor]) - 1;
			int duration = Level.getField20(this.frameIndices[this.sequenceOffset + this.frameCursor]);
			boolean reverse = Level.hasHighNibble(this.frameIndices[this.sequenceOffset + this.frameCursor]);
			this.pendingJump = Level.getField17(this.frameIndices[this.sequenceOffset + this.frameCursor]);
			this.area = Level.getNibble24(this.frameIndices[this.sequenceOffset + this.frameCursor]);

			if (objectIndex-- > 0) {
				this.status = 2;
				String nameStr = Level.current.objectNames[objectIndex].trim();
				// names starting with a digit refer to an animation controller by its user ID
				if (nameStr.charAt(0) >= '0' && nameStr.charAt(0) <= '9') {
					// Every controller named by a number gets weight 0 first, so only the chosen
					// one keeps weight.
					for (int j = 0; j < Level.current.objectNames.length; j++) {
						String name = Level.current.objectNames[j];
						if (name.charAt(0) >= '0' && name.charAt(0) <= '9') {
							int id = Integer.valueOf(name.substring(0, name
									.indexOf(' ')));
							AnimationController controller = (AnimationController) App.currentWorld
									.find(id);
							if (controller != null)
								controller.setWeight(0.0F);
						}
					}
					int id = Integer.valueOf(nameStr.substring(0, nameStr
							.indexOf(' ')));
					this.activeAnimation = (AnimationController) App.currentWorld
							.find(id);
					// The controller restarts at position 0 at App.activeAnim's current frame.
					int now = App.activeAnim.getFrame();
					this.activeAnimation.setPosition(0.0F, now);
					this.activeAnimation.setWeight(1.0F);
					int start = this.activeAnimation.getActiveIntervalStart();
					int end = this.activeAnimation.getActiveIntervalEnd();
					// Equal interval ends mean the controller is always active. Otherwise the
					// interval is moved to start at now and keeps its length.
					if (start != end)
						this.activeAnimation.setActiveInterval(now,
								now + (end - start));
				} else {
					this.extra = Level.current.hooks[objectIndex];
					this.currentIndex = objectIndex;
					// With a reference node this is a move: the start and target poses are
					// recorded, and duration sets moveDuration. Without one, it sets stepDuration.
					if (refIndex >= 0) {
						this.hasTarget = true;
						this.node.getTranslation(this.startPosition);
						Node target = (Node) App.currentWorld
								.find(Level.current.frameTimes[refIndex]);
						target.getTranslation(this.targetPosition);
						target
								.getOrientation(this.targetOrientation);
						this.moveDuration = duration;
					} else {
						this.stepDuration = duration;
					}
					this.hasHitEffects = Level.isFlag16(this.frameIndices[this.sequenceOffset + this.frameCursor]);
					// Only a non-player actor that has no cooldown yet gets one, and only when the
					// clip is one of the four in COOLDOWN_CLIPS.
					if (!this.selected && this.cooldown == -1) {
						for (int k = 0; k < 4; k++) {
							if (Level.COOLDOWN_CLIPS[k] == objectIndex)
								this.cooldown = App.missions.getCooldown();
						}
					}
					this.anim.play(this.extra, false);
					if (reverse)
						this.anim.setRange(1.0F, 0.0F);
					else
						this.anim.setRange(0.0F, 1.0F);
					this.anim.resume();
					this.anim.advance(0);
				}
			} else {
				Node target = null;
				boolean hasRef = refIndex >= 0;
				if (hasRef) {
					updateNodes = true;
					target = (Node) App.currentWorld
							.find(Level.current.frameTimes[refIndex]);
					target.getTranslation(this.tmpPosition);
					this.tmpPosition[3] = 1.0F;
					// The reference position is brought into world coordinates.
					SceneUtils.getTransformToRoot(target.getParent())
							.transform(this.tmpPosition);
					target.getOrientation(this.tmpOrientation);
				}
				// A reference with zero duration places the actor on that node's pose at once: the
				// node's position in the world is brought into the frame of the actor's parent.
				if (refIndex >= 0 && duration == 0) {
					this.status = 3;
					Transform xform = SceneUtils.getTransformToRoot(this.node.getParent());
					xform.invert();
					xform.transform(this.tmpPosition);
					this.node.setTranslation(this.tmpPosition[0],
									this.tmpPosition[1], this.tmpPosition[2]);
					this.node.setOrientation(this.tmpOrientation[0],
									this.tmpOrientation[1],
									this.tmpOrientation[2],
									this.tmpOrientation[3]);
				}
			}
		}
		// The actor becomes visible whenever a frame names an object (objectIndex, 0-based after
		// the decrement, is -1 for none), or when the sequence has at most one frame.
		if (objectIndex >= 0 || this.frameCount <= 1) {
			if (this.isGroupRoot) {
				for (int i = 0; i < this.nodeIds.length; i++) {
					SceneUtils.setNodeEnabledById(this.nodeIds[i], true);
				}
			} else {
				this.node.setRenderingEnable(true);
				this.node.setPickingEnable(true);
			}
		}
		this.frameCursor++;
		// After a frame with a reference node and no object, the next frame starts in the same
		// call.
		if (updateNodes && this.frameCursor < this.frameCount)
			startSequenceFrame();
	}

	void onSequenceEnd() {
	}

	void onStep() {
	}

	void onStart() {
	}
}
