/**
 * Holds combat counters and derives two figures from them. getStat(0) scales totalDamage by hits
 * over shots, and getStat(4) recomputes accuracy as a whole percentage; both return 0 when shots
 * is 0. The copy constructor copies the raw counters and computes accuracy the same way. An index
 * outside 0 to 4 returns 0. Multiplying before dividing keeps precision: 300 damage, 2 hits and 4
 * shots give 600 / 4 = 150. A product larger than int can hold overflows.
 */
class Statistics {
    int totalDamage;
    int kills;
    int losses;
    int shots;
    int hits;
    int accuracy;

    Statistics() {
        super();
        this.reset();
    }

    Statistics(Statistics other) {
        super();
        this.totalDamage = other.totalDamage;
        this.kills = other.kills;
        this.losses = other.losses;
        this.shots = other.shots;
        this.hits = other.hits;
        if(this.shots > 0) {
            this.accuracy = this.hits * 100 / this.shots;
        }
        else {
            this.accuracy = 0;
        }
    }

    void reset() {
        this.totalDamage = 0;
        this.kills = 0;
        this.losses = 0;
        this.shots = 0;
        this.hits = 0;
        this.accuracy = 0;
    }

    int getStat(int which) {
        switch(which) {
            case 1: {
                return this.kills;
            }
            case 0: {
                if(this.shots == 0) {
                    return 0;
                }

                return this.totalDamage * this.hits / this.shots;
            }
            case 2: {
                return this.shots;
            }
            case 3: {
                return this.hits;
            }
            case 4: {
                this.accuracy = 0;
                if(this.shots > 0) {
                    this.accuracy = this.hits * 100 / this.shots;
                }

                return this.accuracy;
            }
        }

        return 0;
    }
}
