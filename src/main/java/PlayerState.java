/**
 * Stores and manages data related to player representation.
 */
public class PlayerState {

    /**
     * Player's offense statistics.
     */
    Statistics stats = new Statistics();

    /**
     * Number of extra lives.
     */
    int lives = INITIAL_LIVES;

    /**
     * Player hit points (health).
     */
    int health = MAX_HEALTH;

    /**
     * Shot cycle: fire moves READY to FIRING, tick moves FIRING back to READY or into RELOADING,
     * and tick moves RELOADING to READY once the weapon's count reaches its capacity.
     */
    int state = STATE_READY;
    static final int STATE_READY = 0;
    static final int STATE_FIRING = 1;
    static final int STATE_RELOADING = 2;
    static final int STATE_BLOCKED = 3;
    static final int NO_WEAPON = -1;
    static final int WEAPON_0 = 0;
    static final int WEAPON_1 = 1;
    static final int WEAPON_2 = 2;
    static final int WEAPON_3 = 3;
    static final int WEAPON_4 = 4;
    static final int RELOAD_STEPS = 2;
    static final int HIT_COOLDOWN = 20;
    static final int INITIAL_LIVES = 2;
    static final int MAX_LIVES = 3;
    static final int STARTING_WEAPON = 2;
    static final int MAX_HEALTH = 100;
    /**
     * Capacity per weapon index; only indices 0 to 2 have an entry, while ammo has four slots.
     */
    static final int[] maxAmmo = new int[]{ 8, 8, 30 };
    int[] ammo;
    int weaponIndex;
    int hurtTimer;
    int fireTick;
    int reloadTick;
    int targetId;
    int hitX;
    int hitY;
    boolean targetHit;
    static boolean altShotSound = false;

    /**
     * NO_WEAPON is tested before ammo is read, so the array is never indexed with -1.
     */
    boolean canShoot() {
        return this.state == STATE_READY && this.weaponIndex != NO_WEAPON && this.ammo[this.weaponIndex] > 0;
    }

    void takeDamage(int damage) {
    	// Damage is ignored while the game is paused.
    	if ( App.paused )
    		return;
        health -= damage;
        hurtTimer = RELOAD_STEPS;
        // A spare life refills health instead of ending the game, e.g. health 30 and damage 50
        // give -20, and with 2 lives health becomes 100 with 1 life left; with no lives left
        // health is clamped to 0 and the death script runs in script slot 1.
        if (health <= 0) {
            if (lives > 0) {
                health = MAX_HEALTH;
                --lives;
            } else {
                health = 0;
                App.missions.loadScript(1, App.missions.deathScript);
            }
        }
    }

    /**
     * Unlike takeDamage, health is left as it is while lives remain; on the last life all sounds
     * are also closed before the death script runs.
     */
    void loseLife() {
        if (lives > 0) {
            --lives;
        } else {
            health = 0;
            SoundManager.closeAll();
            App.missions.loadScript(1, App.missions.deathScript);
        }
    }

    void startReload() {
        state = STATE_RELOADING;
        // tick adds one to reloadTick and sets ammo to reloadTick / 3. One round comes back every
        // three ticks, so 0 to 8 takes 24 ticks.
        reloadTick = ammo[weaponIndex] * 3;
    }

    void tick() {
        if (hurtTimer > 0) {
            --hurtTimer;
        }
        if (state == STATE_FIRING) {
            /*
             * Fire cycle completed
             */
            if (++fireTick > RELOAD_STEPS) {
                // Only weapon 0 starts a reload by itself when emptied; other weapons go back to
                // READY even at zero rounds, where canShoot then returns false.
                if (weaponIndex == 0 && ammo[weaponIndex] <= 0) {
                    startReload();
                } else {
                    state = STATE_READY;
                }
                App.missions.visible = true;
            }
        } else if (state == STATE_RELOADING) {
            // Reloading from a partial magazine continues from there, e.g. 2 rounds start
            // reloadTick at 6, and the count reaches 8 when reloadTick hits 24, 18 ticks later.
            ammo[weaponIndex] = ++reloadTick / 3;
            if (ammo[weaponIndex] == maxAmmo[weaponIndex]) {
                ammo[0] = maxAmmo[weaponIndex];
                state = STATE_READY;
            }
        }
    }

    /**
     * A round is spent and the cycle started only when ammo remains, but the shot sound is stopped
     * and played again on every call.
     */
    void fire(int targetNodeId) {
        if (ammo[weaponIndex] > 0) {
            targetId = targetNodeId;
            hitX = 0;
            hitY = 0;
            --ammo[weaponIndex];
            ++stats.shots;
            state = STATE_FIRING;
            fireTick = 0;
        }
        if (altShotSound) {
            SoundManager.stop(SWATlet.SFX_SHOT_B);
            SoundManager.play(SWATlet.SFX_SHOT_B);
        } else {
            SoundManager.stop(SWATlet.SFX_SHOT_A);
            SoundManager.play(SWATlet.SFX_SHOT_A);
        }
    }

    /**
     * Starts on weapon index 1 with that weapon full and every other slot at zero.
     */
    public PlayerState() {
        ammo = new int[4];
        weaponIndex = 1;
        hurtTimer = 0;
        fireTick = 0;
        reloadTick = 0;
        hitX = 0;
        hitY = 0;
        targetHit = false;
        ammo[weaponIndex] = maxAmmo[weaponIndex];
    }

    /**
     * Refills only the current weapon and keeps weaponIndex, the timers and the other slots as
     * they are.
     */
    void reset() {
        ammo[weaponIndex] = maxAmmo[weaponIndex];
        stats = new Statistics();
        lives = INITIAL_LIVES;
        health = MAX_HEALTH;
        state = STATE_READY;
    }
}
