import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Node;

/**
 * <pre>
 * Holds the entities of the running mission.
 * </pre>
 */
class EntityList {

    Vector entities = new Vector();

    void clear() {
        this.entities.removeAllElements();
    }

    /**
     * Deletes the specified object from this entity list.
     *
     * @param entity to be removed
     */
    void remove(Entity entity) {
        this.entities.removeElement(entity);
    }

    /**
     * Adds this entity object to the list of objects.
     *
     * @param entity to be added
     */
    void add(Entity entity) {
        // Growing the vector by one and filling the new last slot appends the entity.
        this.entities.setSize(this.entities.size() + 1);
        this.entities.setElementAt(entity, this.entities.size() - 1);
    }

    /**
     * Updates every entity and drops those whose update returns false. The
     * state is refreshed when anything was dropped.
     */
    void updateAll(int elapsed) {
        boolean changed = false;
        int i = 0;
        // i only advances when the entity is kept, so removing one does not skip the next.
        while (i < this.entities.size()) {
            Entity e = (Entity) this.entities.elementAt(i);
            if (e.isAlive(elapsed)) {
                i++;
            } else {
                this.entities.removeElementAt(i);
                // The entity is destroyed only after it has left the list.
                e.onRemove();
                changed = true;
            }
        }
        if (changed) {
            // State is recomputed only when something was dropped.
            refreshState();
        }
    }

    /**
     * Sends a paint operation to every entity in this list.
     *
     * @param g the graphics context associated with the JavaME 2D game canvas.
     */
    void paintAll(Graphics g) {
        for (int i = 0; i < this.entities.size(); i++) {
            ((Entity) this.entities.elementAt(i)).render(g);
        }
    }

    /**
     * Finds the entity whose node has the given user ID.
     *
     * @return specified entity or null if it isn't found
     */
    Entity findByUserId(int userid) {
        for (int i = 0; i < this.entities.size(); i++) {
            // The first entity with the ID wins.
            if (((Entity) this.entities.elementAt(i)).node.getUserID() == userid) {
                return (Entity) this.entities.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Removes any units present in this list that were not using the
     * specified user ID.
     */
    void removeOthers(int userid) {
        int i = 0;
        while (i < this.entities.size()) {
            Entity entity = (Entity) this.entities.elementAt(i);
            // Only type 1 entities are filtered. Other types stay whatever their ID.
            if (entity.flags == 1 && entity.node.getUserID() != userid) {
                this.entities.removeElementAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Removes any units present in this list that belong to the specified
     * group.
     */
    void removeByActorId(int actorId) {
        int i = 0;
        while (i < this.entities.size()) {
            Entity entity = (Entity) this.entities.elementAt(i);
            // Every type 1 entity must be an ActorSequence for this cast.
            if (entity.flags == 1 && ((ActorSequence) entity).getActorId() == actorId) {
                this.entities.removeElementAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Removes any units present in this list that have the same user ID as
     * the given node.
     */
    void removeNode(Node node) {
        int userid = node.getUserID();
        int i = 0;
        while (i < this.entities.size()) {
            Entity entity = (Entity) this.entities.elementAt(i);
            if (entity.flags == 1 && entity.node.getUserID() == userid) {
                this.entities.removeElementAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Recomputes the game state from the entities: whether targets remain,
     * whether the mission is complete, and whether pending saves or loads can
     * finish.
     */
    void refreshState() {
        boolean hasTargets = false;
        boolean cutscene = App.missions.missionState.hasPending();
        boolean anySelected = false;
        boolean objectivesCleared = true;
        for (int i = 0; i < this.entities.size(); i++) {
            Entity entity = (Entity) this.entities.elementAt(i);
            if (entity.selected) {
                anySelected = true;
            }
            // The first entity outside states 0 and 1 turns on the cutscene. If it is a unit it is
            // set to state 3, and no later entity is changed.
            if (!cutscene && entity.state != 0 && entity.state != 1) {
                if (entity.flags == 1) {
                    ((ActorSequence) entity).state = 3;
                }
                cutscene = true;
            }
            if (entity.flags == 1) {
                ActorSequence unit = (ActorSequence) entity;
                if (unit.isTarget) {
                    hasTargets = true;
                }
                if (unit.isHeavy) {
                    objectivesCleared = false;
                }
            } else if (entity.flags == 3) {
                hasTargets = true;
            }
        }

        // Saving needs the pause flag and no remaining objective units.
        if (App.missions.pendingStart && objectivesCleared) {
            // Mission 0 has no results slot. Mission n is stored at slot n - 1.
            if (App.missions.currentMission != 0) {
                App.optionsData.updateEntry(App.missions.currentMission - 1, App.playerState);
            }
            App.optionsData.saveSettings();
            if (App.missions.nextScript != null) {
                // continue with the next script
                App.missions.setCurrentValue(2);
                App.missions.lastScript = App.missions.nextScript;
                App.missions.stage++;

                // display the results screen if the mission shows results
                if (Level2.missions[App.missions.currentMission].showsResults) {
                    // The current screen becomes the parent the results screen returns to.
                    App.gameCanvas.setScreen(new ResultScreen(App.gameCanvas.currentScreen));
                }
            } else {
                if (Level2.missions[App.missions.currentMission].showsResults) {
                    App.setGameState(8);
                }
                App.missions.outcome = 2;
            }
        }
        if (!cutscene && App.missions.resetPending) {
            // With entries still pending on the scoreboard, the resume is deferred instead of run
            // now.
            if (App.missions.missionState.frameCount == 0) {
                App.missions.resumeTiming();
            } else {
                App.missions.missionState.flagged = true;
            }
        }
        App.missions.hasTargets = hasTargets;
        // Loading finishes only when no entity is still pending.
        if (!anySelected && App.missions.stopPending) {
            App.missions.resumeAfterStop();
        }
    }
}
