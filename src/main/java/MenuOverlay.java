/*
 * Draws an overlay made of an animated bottom status bar, a centered header image with the
 * soft-key command labels, and two indicator icons that can be steady, blinking or flashed once. A
 * five-state machine (idle, pending, active, hold, release) drives the bar. handleEvent switches
 * state on events 0, 1 and 2 and stamps startTime, and updateState times states out or reacts to a
 * change in App.playerState.lives. drawProgress then turns the state and the time since startTime
 * into bar offsets and slide-in amounts. render runs these in that order each frame, and
 * paintCommands draws the header, labels and icons last. The two Settings objects hold each icon's
 * timing and visibility, and showIndicator, hideIndicator, setBlink and startFlash change them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuOverlay {

    static final int STATE_IDLE = 0;
    static final int STATE_PENDING = 1;
    static final int STATE_ACTIVE = 2;
    static final int STATE_HOLD = 3;
    static final int STATE_RELEASE = 4;
    /**
     * Current bar state. startTime marks when it was entered, in the same time base as the elapsed
     * values passed to render.
     */
    int state = STATE_IDLE;

    /**
     * Indicator drawn with its left edge 28 px left of the screen centre.
     */
    Settings secondIcon = new Settings();

    /**
     * Indicator drawn with its right edge 35 px right of the screen centre.
     */
    Settings firstIcon = new Settings();

    /**
     * paintCommands copies the current icon references here on each paint, and hasPendingAnimation
     * compares them by reference, not by field values.
     */
    Settings prevSecondIcon = new Settings();
    Settings prevFirstIcon = new Settings();
    int spare;
    int phase;
    boolean blinking;
    /**
     * Set by the constructor and by every state change in handleEvent, and cleared in render.
     */
    boolean dirty;
    boolean ready;

    int startTime;

    /**
     * Last App.playerState.lives value seen in PENDING. A mismatch starts the ACTIVE animation.
     */
    int lastLevel;

    // Timing constants
    static final int ANIM_DURATION_MS = 500;

    /**
     * Both icons start hidden, with shown and blinking false. Their on/off times are the ones
     * setBlink restores: 500/500 ms for the second icon and 500/1500 ms for the first.
     */
    MenuOverlay() {
        state = STATE_IDLE;
        secondIcon.onTime = 500;
        secondIcon.offTime = 500;
        secondIcon.shown = false;
        secondIcon.blinking = false;
        secondIcon.startTime = 0;
        secondIcon.imageIndex = 4; // bitmap index
        // render recomputes both x positions every frame, so these initial values only matter
        // before the first render.
        secondIcon.x = (App.screenWidth / 2) - 28;
        secondIcon.y = 13;
        firstIcon.onTime = 500;
        firstIcon.offTime = 1500;
        firstIcon.shown = false;
        firstIcon.blinking = false;
        firstIcon.startTime = 0;
        firstIcon.imageIndex = 8; // bitmap index
        firstIcon.x = (App.screenWidth / 2) + 35;
        firstIcon.y = 13;
        phase = 0;
        dirty = true;
    }

    /**
     * After this, updateState in PENDING starts the ACTIVE animation once App.playerState.lives
     * differs from 2.
     */
    void resetLevel() {
        lastLevel = 2;
    }

    /**
     * Main render method - draws the menu overlay including progress bar and
     * command icons
     */
    void render(Graphics g, int elapsed) {
        secondIcon.x = (App.screenWidth / 2) - 28; // left icon X
        secondIcon.y = 13;
        firstIcon.x = (App.screenWidth / 2) + 35; // right icon X
        firstIcon.y = 13;
        // State is advanced before drawing, so a timeout reached this frame already shows in the
        // bar.
        updateState(elapsed);
        dirty = false;
        drawProgress(g, elapsed);
        paintCommands(g, elapsed);
    }

    /**
     * Switch the bar animation state for the given event.
     */
    void handleEvent(int event, int elapsed) {
        // Event 2 only matters in PENDING. Events in states not listed leave state and
        // startTime unchanged.
        switch (event) {
            case 2:
                switch (state) {
                    case STATE_PENDING:
                        state = STATE_ACTIVE;
                        startTime = elapsed;
                        return;
                }
                break;

            case 1:
                switch (state) {
                    case STATE_IDLE:
                        dirty = true;
                        state = STATE_HOLD;
                        startTime = elapsed;
                        return;

                    // From ACTIVE, event 1 cuts the animation short and returns to PENDING with a
                    // fresh startTime.
                    case STATE_ACTIVE:
                        dirty = true;
                        state = STATE_PENDING;
                        startTime = elapsed;
                        return;

                    case STATE_RELEASE:
                        dirty = true;
                        state = STATE_HOLD;
                        // Reversing RELEASE into HOLD keeps the bar continuous by mirroring the
                        // time already spent. RELEASE started at 1000 with event 1 at 1200 gives
                        // startTime 1200 - (500 - 200) = 900, so HOLD behaves as if it were 300 ms
                        // in.
                        startTime = elapsed - (ANIM_DURATION_MS - (elapsed - startTime));
                        return;
                }
                break;

            case 0:
                switch (state) {
                    case STATE_PENDING:
                    case STATE_ACTIVE:
                        dirty = true;
                        state = STATE_RELEASE;
                        startTime = elapsed;
                        return;

                    case STATE_HOLD:
                        dirty = true;
                        state = STATE_RELEASE;
                        // Same mirroring from HOLD to RELEASE: HOLD from 1000 with the event at
                        // 1100 gives 1100 - 400 = 700. If HOLD has run past 500 ms, the result
                        // lies after elapsed, so RELEASE starts with a negative elapsed time.
                        startTime = elapsed - (ANIM_DURATION_MS - (elapsed - startTime));
                        return;
                }
                break;
        }
    }

    /**
     * Update state machine based on elapsed time
     */
    void updateState(int elapsed) {
        switch (state) {
            case STATE_PENDING:
                // Only PENDING watches for a change in lives. handleEvent(2) moves to ACTIVE and
                // restarts startTime, then lastLevel takes the new value so the same value does
                // not trigger again.
                if (lastLevel != App.playerState.lives) {
                    handleEvent(2, elapsed);
                    lastLevel = App.playerState.lives;
                }
                return;

            case STATE_ACTIVE:
                // ACTIVE and RELEASE last just over 500 ms, and HOLD just over 1500 ms. IDLE has
                // no timeout.
                if (elapsed - startTime > 500) {
                    state = STATE_PENDING;
                }
                return;

            case STATE_HOLD:
                if (elapsed - startTime > 1500) {
                    state = STATE_PENDING;
                }
                return;

            case STATE_RELEASE:
                if (elapsed - startTime > 500) {
                    state = STATE_IDLE;
                }
                return;
        }
    }

    /**
     * Moves the time base of the current state. Every duration in updateState and drawProgress is
     * measured from it.
     */
    void setStartTime(int time) {
        startTime = time;
    }

    /**
     * Draw a three-color progress segment: a top line, a filled middle and a
     * bottom line.
     */
    static void drawSegment(Graphics g, int colorTop, int colorMid, int colorBot,
            int x, int top, int len) {
        g.setColor(colorTop);
        g.drawLine(x, top, x + len, top);
        g.setColor(colorMid);
        // The segment is 11 px tall (a line at top, fill rows top+1 to top+9, a line at top+10)
        // and len+1 px wide.
        g.fillRect(x, top + 1, len + 1, 9);
        g.setColor(colorBot);
        g.drawLine(x, top + 11 - 1, x + len, top + 11 - 1);
    }

    /**
     * Draw the bottom bar image shifted by the given offset, tiling the space
     * to its left with 145-pixel pieces of the same image.
     */
    void drawTiledBar(Graphics g, int barWidth) {
        // Example: screen 240, bar image 300 wide, barWidth 0. Then shownW is 145 and remaining is
        // 240 - 155 = 85, so one 85 px clipped tile goes at x 0 and the full image at x 85. A
        // larger barWidth shrinks shownW, lowers remaining and slides the image left.
        int shownW = 145 - barWidth;
        int drawY = App.screenHeight - 38;
        Image barImg = App.images[2];

        int remaining = App.screenWidth - (barImg.getWidth() - shownW);
        int currentX = 0;
        if (remaining < 0) {
            // When the image is wider than the space, it starts off-screen to the left and the
            // tiling loop is skipped.
            currentX = remaining;
        }
        // The clip is saved because each tile narrows it to the tile width. Restoring it lets the
        // final full draw, and later drawing, use the caller's clip.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        while (remaining > 0) {
            int tileW = 145;
            if (remaining < tileW) {
                tileW = remaining;
            }
            remaining -= tileW;
            g.setClip(currentX, drawY, tileW, barImg.getHeight());
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The 24 used elsewhere in this class is
            // TOP | RIGHT.
            g.drawImage(App.images[2], currentX, drawY, 20);
            currentX += tileW;
        }
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);

        g.drawImage(App.images[2], currentX, drawY, 20);
    }

    /**
     * Draw the header image centered, filling the margins on both sides with
     * 20-pixel tiles of the same image.
     */
    void drawCenteredIcon(Graphics g) {
        Image icon = App.images[9];
        int iconW = icon.getWidth();
        int marginW = App.screenWidth - iconW;
        int startY = 0;
        if (marginW > 0) {
            // The left margin gets the floor of half and the right one the rest. Screen 240 with a
            // 175 px image gives margin 65: left 32 (tiles 20 + 12) and right 33 (tiles 20 + 13).
            int leftMarginW = marginW / 2;
            int rightMarginW = marginW - leftMarginW;
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();
            int savedClipW = g.getClipWidth();
            int savedClipH = g.getClipHeight();
            int drawX = 0;
            while (true) {
                if (leftMarginW <= 0) {
                    break;
                }
                int tileW = 20;
                if (leftMarginW < tileW) {
                    tileW = leftMarginW;
                }
                leftMarginW -= tileW;
                g.setClip(drawX, startY, tileW, icon.getHeight());
                g.drawImage(App.images[9], drawX, startY, 20);
                drawX += tileW;
            }
            int rightStartX = (marginW / 2) + icon.getWidth();
            while (true) {
                if (rightMarginW <= 0) {
                    break;
                }
                int tileW = 20;
                if (rightMarginW < tileW) {
                    tileW = rightMarginW;
                }
                rightMarginW -= tileW;
                g.setClip(rightStartX, startY, tileW, icon.getHeight());
                g.drawImage(App.images[9], rightStartX, startY, 20);
                rightStartX += tileW;
            }
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }
        // Drawn last and unclipped, over the tiles. When the image is wider than the screen, x is
        // negative and the image overhangs both sides about equally.
        g.drawImage(App.images[9], (App.screenWidth - icon.getWidth()) / 2, startY, 20);
    }

    /**
     * Draw the progress bar for the current animation state.
     */
    void drawProgress(Graphics g, int elapsed) {
        int barY = App.screenHeight - 38;
        int segW = App.images[3].getWidth();

        // The right-aligned level icons sit at screenWidth, screenWidth - 32 and screenWidth - 64.
        // baseX is 96 px in from the right and is the reference x for the gauge before the
        // per-level shifts.
        int baseX = (App.screenWidth - 32) - 32 - 32;
        int segTop = barY + 14;
        int rightIconX = App.screenWidth;
        int iconY = barY + 1;
        int middleIconX = App.screenWidth - 32;
        int leftIconX = (App.screenWidth - 32) - 32;

        switch (state) {
            case STATE_IDLE:
                drawTiledBar(g, 0);
                break;

            case STATE_PENDING:
            case STATE_ACTIVE:
            case STATE_HOLD:
                if (state == STATE_HOLD) {
                    // Hold: bar offset grows with time
                    int holdNewBarW = 145 - 32 * (2 - App.playerState.lives);
                    int holdElapsed = elapsed - startTime;
                    if (holdElapsed > holdNewBarW * 5) {
                        holdElapsed = holdNewBarW * 5;
                    }
                    int holdWidth = holdElapsed / 5;
                    drawTiledBar(g, holdWidth);
                } else if (state == STATE_ACTIVE) {
                    // Active: bar offset shifts from the previous level's width
                    int oldLevelBarW = 145 - 32 * (1 - App.playerState.lives);
                    int flashT = elapsed - startTime;
                    if (flashT > 480) {
                        flashT = 480;
                    }
                    int barWidth = oldLevelBarW - flashT / 30;
                    drawTiledBar(g, barWidth);
                } else {
                    // Pending (state 1): bar at current level width
                    int normalBarW = 145 - 32 * (2 - App.playerState.lives);
                    drawTiledBar(g, normalBarW);
                }

                // Calculate fill amount based on state
                int fullCount = App.playerState.ammo[App.playerState.weaponIndex];
                int stateElapsed = elapsed - startTime;
                // For the first 500 ms of HOLD only the bar image is drawn. The break skips the
                // segments, the gauge and the icons.
                if (state == STATE_HOLD && stateElapsed <= 500) {
                    break;
                }

                int segmentCount;
                if (state == STATE_HOLD) {
                    // Segments appear over the next 1000 ms. With ammo 6, at 1000 ms into HOLD
                    // this gives 500 * 6 / 1000 = 3, and the count reaches the full ammo as HOLD
                    // times out at 1500 ms.
                    segmentCount = (stateElapsed - 500) * App.playerState.ammo[App.playerState.weaponIndex] / 1000;
                } else {
                    segmentCount = fullCount;
                }

                // Draw bar segments (up to segmentCount)
                for (int i = 0; i < segmentCount; i++) {
                    // Segments are laid from the screen's left edge, one image width apart and
                    // top-aligned with the bar.
                    g.drawImage(App.images[3], i * segW, barY, 20);
                }

                // Draw time gauge if there is a time limit
                if (App.missions.timeLimit != 0) {
                    int totalSpan = 90;
                    int timeLeft = App.missions.timeLimit - App.activeAnim.getFrame();
                    // The fraction of time left is scaled to 90 px. A limit of 600 at frame 150
                    // gives 450 * 90 / 600 = 67, which falls in the highest colour band.
                    int gaugeWidth = timeLeft * totalSpan / App.missions.timeLimit;
                    int slideOffset = 0;
                    if (state == STATE_HOLD) {
                        // Calculate animation progress
                        slideOffset = stateElapsed - 500;
                        // In HOLD the gauge grows from 0 to full over 1000 ms. slideOffset = 90 -
                        // gaugeWidth pushes it right by the unfilled amount, so it slides in from
                        // the right as it grows.
                        gaugeWidth = gaugeWidth * slideOffset / 1000;
                        slideOffset = totalSpan - gaugeWidth;
                    }
                    // timeLeft turns negative once the frame passes timeLimit, and the width is
                    // then held at 0.
                    if (gaugeWidth < 0) {
                        gaugeWidth = 0;
                    }
                    // Three colors: red (low), yellow (mid), green (high)
                    if (gaugeWidth < 30) {
                        drawSegment(g, 14286848, 11665408, 7340032,
                                baseX - gaugeWidth + 64 + slideOffset, segTop, gaugeWidth);
                    } else if (gaugeWidth < 60) {
                        drawSegment(g, 15913728, 13151744, 8943104,
                                baseX - gaugeWidth + 64 + slideOffset, segTop, gaugeWidth);
                    } else {
                        drawSegment(g, 49669, 39428, 22530,
                                baseX - gaugeWidth + 64 + slideOffset, segTop, gaugeWidth);
                    }
                } else {
                    // health 0..100 maps to 0..26 pixels, e.g. 50 gives 13.
                    int healthWidth = App.playerState.health * 26 / 100;
                    stateElapsed = elapsed - startTime;
                    int slideOffset = 0;
                    if (state == STATE_HOLD) {
                        // The health bar slides in from the right during HOLD. With 2 lives the
                        // offset is 90 px at 500 ms, 45 at 1000 ms and 0 at 1500 ms.
                        slideOffset = (App.playerState.lives * 32 + 26) * (1500 - stateElapsed) / 1000;
                    }
                    // lives picks both the colour and the slot: 0 shifts the bar 64 px right, 1
                    // shifts it 32 px, and more lives leave it at baseX. The right end stays at
                    // baseX plus the shift, so lower health shortens the bar from the left.
                    if (App.playerState.lives == 0) {
                        drawSegment(g, 14286848, 11665408, 7340032,
                                baseX - healthWidth + 64 + slideOffset,
                                segTop, healthWidth);
                    } else if (App.playerState.lives == 1) {
                        drawSegment(g, 15913728, 13151744, 8943104,
                                baseX - healthWidth + 32 + slideOffset,
                                segTop, healthWidth);
                    } else {
                        drawSegment(g, 49669, 39428, 22530,
                                baseX - healthWidth + slideOffset,
                                segTop, healthWidth);
                    }
                }
                // Draw the rightmost icon
                g.drawImage(App.images[5],
                        rightIconX, iconY, 24);

                // Draw level icons if there is no time limit
                if (App.missions.timeLimit == 0) {
                    int iconSlideOffset = 0;
                    if (state == STATE_HOLD) {
                        // Same slide value as the health bar. Outside HOLD it stays 0, so the
                        // level icons depend on lives alone.
                        iconSlideOffset = (App.playerState.lives * 32 + 26) * (1500 - stateElapsed) / 1000;
                    }
                    // Icon for level above 0
                    if (App.playerState.lives > 0 && iconSlideOffset - 26 < 32) {
                        g.drawImage(App.images[7],
                                middleIconX, iconY, 24);
                    }
                    // Icon for level above 1
                    if (App.playerState.lives > 1 && iconSlideOffset - 26 < 0) {
                        g.drawImage(App.images[6],
                                leftIconX, iconY, 24);
                    }
                }
                break;

            case STATE_RELEASE:
                // Release: bar offset shrinks with time
                int releaseNewBarW = 145 - 32 * (1 - App.playerState.lives);
                int releaseElapsed = elapsed - startTime;
                if (releaseElapsed > releaseNewBarW * 5) {
                    releaseElapsed = releaseNewBarW * 5;
                }
                int releaseW = releaseNewBarW - releaseElapsed / 5;
                drawTiledBar(g, releaseW);
                break;
        }
    }

    boolean isActive() {
        // True only during the two transitions that events 1 and 0 start.
        return state == STATE_RELEASE || state == STATE_HOLD;
    }

    void showIndicator(int which) {
        // Any nonzero which selects firstIcon and 0 selects secondIcon. A shown icon stays visible
        // steadily, so blinking is turned off.
        if (which != 0) {
            firstIcon.shown = true;
            firstIcon.blinking = false;
        } else {
            secondIcon.shown = true;
            secondIcon.blinking = false;
        }
    }

    void hideIndicator(int which) {
        // Only clears shown, so an icon that is still blinking keeps flashing.
        if (which != 0) {
            firstIcon.shown = false;
        } else {
            secondIcon.shown = false;
        }
    }

    void setBlink(int blinkType, boolean enabled) {
        // Type 1 sets firstIcon to 500/1500 ms, type 2 sets secondIcon to 500/1500 ms, and any
        // other type sets secondIcon to 500/500 ms. Every branch clears oneShot so the blink
        // repeats.
        if (blinkType == 1) {
            firstIcon.onTime = 500;
            firstIcon.offTime = 1500;
            firstIcon.blinking = enabled;
            firstIcon.oneShot = false;
        } else if (blinkType == 2) {
            secondIcon.onTime = 500;
            secondIcon.offTime = 1500;
            secondIcon.blinking = enabled;
            secondIcon.oneShot = false;
        } else {
            secondIcon.onTime = 500;
            secondIcon.offTime = 500;
            secondIcon.blinking = enabled;
            secondIcon.oneShot = false;
        }
    }

    void startFlash(int blinkType, int firstIconBlink, boolean vibrate) {
        if (firstIconBlink == 1) {
            // Only firstIconBlink == 1 selects firstIcon. The flash is timed from the wall clock
            // truncated to int, and offTime 0 makes the cycle equal to onTime, so the icon stays
            // visible while it blinks. paintCommands ends the flash after 200 ms through oneShot,
            // and vibrate decides whether it runs at all.
            firstIcon.startTime = (int) System.currentTimeMillis();
            firstIcon.onTime = 200;
            firstIcon.offTime = 0;
            firstIcon.blinking = vibrate;
            firstIcon.oneShot = true;
        } else {
            secondIcon.startTime = (int) System.currentTimeMillis();
            secondIcon.onTime = 200;
            secondIcon.offTime = 0;
            secondIcon.blinking = vibrate;
            secondIcon.oneShot = true;
        }
    }

    boolean hasPendingAnimation() {
        // True while either icon blinks, or when the stored references differ from the current
        // icon objects.
        return (firstIcon != prevFirstIcon || secondIcon != prevSecondIcon
                || firstIcon.blinking || secondIcon.blinking);
    }

    void paintCommands(Graphics g, int elapsed) {
        drawCenteredIcon(g);
        g.setColor(16777215);

        // Draw command labels
        g.setFont(Constants.commandFont);
        // Label slots: a single command goes to the right slot. With two or more, the last command
        // goes left and the one before it goes right, so 3 commands put index 2 left and index 1
        // right. With none, both indices are -1 and nothing is drawn.
        int count = App.gameCanvas.commands.size();
        int leftIndex = -1, rightIndex = count - 1;
        if (count > 1) {
            leftIndex = rightIndex;
            rightIndex = count - 2;
        }
        if (rightIndex >= 0) {
            SceneUtils.drawTextAligned(g, ((Command) App.gameCanvas.commands.elementAt(rightIndex)).getLabel(),
                    162, Constants.rightCmdY + 1, 68, 25, 1);
        }
        if (leftIndex >= 0) {
            SceneUtils.drawTextAligned(g, ((Command) App.gameCanvas.commands.elementAt(leftIndex)).getLabel(),
                    12, Constants.leftCmdY + 1, 68, 25, 1);
        }

        prevFirstIcon = firstIcon;
        prevSecondIcon = secondIcon;
        // Visible if shown, or if blinking and inside the on phase of its cycle. With 500 on and
        // 1500 off, 2300 ms after startTime gives 2300 % 2000 = 300 < 500, so the icon is drawn. A
        // negative imageIndex hides the icon entirely.
        if (firstIcon.imageIndex >= 0 && (firstIcon.shown || (firstIcon.blinking && (elapsed - firstIcon.startTime) % (firstIcon.offTime + firstIcon.onTime) < firstIcon.onTime))) {
            // firstIcon is anchored TOP | RIGHT and secondIcon TOP | LEFT.
            g.drawImage(App.images[firstIcon.imageIndex], firstIcon.x, firstIcon.y, 24);
        }
        if (secondIcon.imageIndex >= 0 && (secondIcon.shown || (secondIcon.blinking && (elapsed - secondIcon.startTime) % (secondIcon.offTime + secondIcon.onTime) < secondIcon.onTime))) {
            g.drawImage(App.images[secondIcon.imageIndex], secondIcon.x, secondIcon.y, 20);
        }
        // A one-shot flash ends once more than onTime ms of wall-clock time have passed since
        // startFlash. The check runs after drawing, so the last frame still shows the icon.
        if (firstIcon.blinking && firstIcon.oneShot && (int) System.currentTimeMillis() - firstIcon.startTime > firstIcon.onTime) {
            firstIcon.blinking = false;
        }
        if (secondIcon.blinking && secondIcon.oneShot && (int) System.currentTimeMillis() - secondIcon.startTime > secondIcon.onTime) {
            secondIcon.blinking = false;
        }
    }
}
