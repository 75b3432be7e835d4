/**
 * Holds the player's combat state: lives, health, ammo for each weapon, and a ready, firing and
 * reloading cycle that each tickReload call advances. fire spends a round when one is left, counts
 * the shot and enters firing, and it plays the shot sound either way. After more than FIRE_TICKS
 * ticks, firing ends in ready, or in a reload if weapon 0 is empty. Reloading sets ammo to
 * reloadTick/RELOAD_TICKS, and reloadTick starts at ammo*3, so an empty 8-round clip refills after
 * 24 ticks. Damage that drops health to zero or below uses a spare life to restore MAX_HEALTH.
 * With no lives left, it loads the death script.
 */
public class PlayerStats
{
	Statistics stats;
	int lives;
	int health;
	int state;
	static final int STATE_READY=0;
	static final int STATE_FIRING=1;
	static final int STATE_RELOADING=2;
	static final int STATE_EMPTY=3;
	static final int WEAPON_NONE=-1;
	static final int WEAPON_FIRST=0;
	static final int WEAPON_SECOND=1;
	static final int WEAPON_THIRD=2;
	static final int WEAPON_FOURTH=3;
	static final int WEAPON_COUNT=4;
	static final int FIRE_TICKS=2;
	static final int HIT_DAMAGE=20;
	static final int START_LIVES=2;
	static final int RELOAD_TICKS=3;
	static final int HURT_TICKS=2;
	static final int MAX_HEALTH=100;
	static final int CLIP_SIZES []={8, 8, 30};
	int ammo[];
	int weapon;
	int hurtTimer;
	int fireTick;
	int reloadTick;
	int target;
	int hitCount;
	int missCount;
	boolean reloading;
	static boolean altShotSound=false;

	boolean hasAmmo()
	{
		return state == STATE_READY && weapon != WEAPON_NONE && ammo [weapon] > 0;
	}

	void takeDamage(int damage)
	{
		if(App.paused) { return; }
		health-=damage;
		hurtTimer=HURT_TICKS;
		if(health <= 0)
		{
			if(lives > 0) {  health=MAX_HEALTH; lives--; }
			else {  health=0; App.missions.loadScript(1, App.missions.deathScript); }
		}
	}

	void loseLife()
	{
		if(lives > 0) lives--;
		else
		{
			health=0;
			SoundManager.closeAll();
			App.missions.loadScript(1, App.missions.deathScript);
		}
	}

	void startReload()
	{
		state=STATE_RELOADING;
		reloadTick=ammo [weapon] * RELOAD_TICKS;
	}

	void tickReload()
	{
		if(hurtTimer > 0) hurtTimer--;
		if(state == STATE_FIRING)
		{
			if(++fireTick > FIRE_TICKS)
			{
				if(weapon == 0 && ammo [weapon] <= 0) { startReload(); }
				else {  state=STATE_READY; }
				App.missions.visible=true;
			}
		}
		else if(state == STATE_RELOADING)
		{
			ammo [weapon]= ++reloadTick / RELOAD_TICKS;
			if (ammo [weapon] == CLIP_SIZES [weapon])
			{
				ammo [0]= CLIP_SIZES [weapon];
				state=STATE_READY;
			}
		}
	}

	void fire(int target)
	{
		if(ammo [weapon] > 0)
		{
			this.target=target;
			hitCount=0;
			missCount=0;
			ammo [weapon]--;
			stats.shots++;
			state=STATE_FIRING;
			fireTick=0;
		}
		if(altShotSound) { SoundManager.stop(SWATlet.SFX_SHOT_B);  SoundManager.play(SWATlet.SFX_SHOT_B); }
		else {  SoundManager.stop(SWATlet.SFX_SHOT_A); SoundManager.play(SWATlet.SFX_SHOT_A); }
	}

	PlayerStats()
	{
		this.stats=new Statistics();
		this.lives=START_LIVES;
		this.health=MAX_HEALTH;
		this.state=STATE_READY;
		this.ammo=new int[4];
		this.weapon=1;
		this.hurtTimer=0;
		this.fireTick=0;
		this.reloadTick=0;
		this.hitCount=0;
		this.missCount=0;
		this.reloading=false;
		ammo [weapon]= CLIP_SIZES [weapon];
	}

	void reset()
	{
		ammo [weapon]= CLIP_SIZES [weapon];
		stats=new Statistics();
		lives=START_LIVES;
		health=MAX_HEALTH;
		state=STATE_READY;
	}

}
