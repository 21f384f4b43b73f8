/*
 * Loads the soldier, smoke and badge images and runs a per-frame state machine for four soldiers,
 * drawing each one and advancing its movement or action in the same call. drawSoldiers passes each
 * soldier not in state 120 to drawSoldier, which switches on the soldier's state. The rifle and
 * bazooka states hand off to drawRifleShot and drawBazookaShot, and walking, climbing and jumping
 * call collectItemAt. Soldier fields such as frame, timer, offsetX, targetX and targetY are reused
 * by each state as counters, so a state relies on the values left by the one before it or on state
 * 0 clearing them. Drawing also changes shared game data: the level tiles, the inventory counts,
 * game.mode and game.selectedSoldier, and the backdrop's crates and walls.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galleNo.TransformGraphics;
import galleNo.TransformGraphicsFactory;

public final class SoldierSprites {
    /**
     * Source of gameData: the level's width, height, row-major tile array and inventory counts,
     * which movement and pickups read and write.
     */
    private LittleSoldiersMidlet midlet;
    /**
     * Screen that owns the camera offsets, tile and explosion images, sound effects, backdrop
     * pieces and the shared mode and selection fields this class updates.
     */
    private GameScreen game;

    /**
     * Fixed at four soldiers by the constructor, and every loop here runs over this array. A
     * soldier in state 120 is skipped when drawing and when looking up occupants.
     */
    public Soldier[] soldiers;

    public Image[] bazookaSoldierFrames;
    public Image[] climbFrames;
    public Image[] digFrames;
    public Image[] exitFrames;
    public Image[] dieFrames;
    public Image[] fallFrames;
    public Image[] rifleFrames;
    public Image[] jumpFrames;
    public Image[] walkFrames;
    public Image[] pushFrames;
    /**
     * Index 0 is the idle pose, and its height is also used to lift every sprite so that the
     * sprite's bottom sits on the tile's bottom edge. Index 1 is the blink pose of the selected
     * soldier.
     */
    public Image[] soldierFrames;
    public Image bazookaImage;
    public Image[] bazookaSmokeFrames;
    public Image[] rifleSmokeFrames;
    /**
     * Four count badges whose indexes match gameData.inventory slots: 0 for dig state 4, 1 for
     * rifle states 12-19, 2 for bazooka states 9-11 and 3 for build state 20. Each of those states
     * decrements the same slot when it finishes.
     */
    public Image[] numberSprites;
    /**
     * Background drawn behind a number badge; its width and height center the badge on it and
     * place it above the soldier.
     */
    public Image frameImage;

    /**
     * Bazooka smoke frame, 0 to 6 while the smoke shows. The value 1000 marks that the projectile
     * has arrived and the explosion phase is running. It is one field for all soldiers and is
     * reset to 0 when the explosion finishes.
     */
    int smokeFrame = 0;
    /**
     * Rifle muzzle smoke frame. It is drawn while below 5 and reset to 0 when the shot ends, and
     * it is shared by all soldiers.
     */
    int rifleSmokeFrame = 0;

    /**
     * Loads every image from application resources named prefix plus index plus .png, so each
     * array length here must match the files present. A missing or unreadable file makes
     * Image.createImage throw IOException, and the constructor fails with it.
     */
    public SoldierSprites(LittleSoldiersMidlet m, GameScreen g) throws IOException {
        midlet = m;
        game = g;

        int i = 0;


        frameImage = Image.createImage("/sprites/frame.png");
        numberSprites = new Image[4];
        for (i = 0; i < numberSprites.length; i++) {
            numberSprites[i] = Image.createImage("/sprites/" + i + ".png");
        }

        soldiers = new Soldier[4];
        for (i = 0; i < soldiers.length; i++) soldiers[i] = new Soldier();

        bazookaSoldierFrames = new Image[2];
        for (i = 0; i < bazookaSoldierFrames.length; i++) {
            bazookaSoldierFrames[i] = Image.createImage("/sprites/soldier_bazooka" + i + ".png");
        }
        climbFrames = new Image[10];
        for (i = 0; i < climbFrames.length; i++) {
            climbFrames[i] = Image.createImage("/sprites/soldier_climb" + i + ".png");
        }


        digFrames = new Image[6];
        for (i = 0; i < digFrames.length; i++) {
            digFrames[i] = Image.createImage("/sprites/soldier_dig" + i + ".png");
        }
        exitFrames = new Image[4];
        dieFrames = new Image[4];
        fallFrames = new Image[4];
        rifleFrames = new Image[4];
        // One loop fills four arrays because they share length 4, so changing one of these lengths
        // means splitting the loop.
        for (i = 0; i < exitFrames.length; i++) {
            exitFrames[i] = Image.createImage("/sprites/soldier_exit" + i + ".png");
            dieFrames[i] = Image.createImage("/sprites/soldier_die" + i + ".png");
            fallFrames[i] = Image.createImage("/sprites/soldier_fall" + i + ".png");
            rifleFrames[i] = Image.createImage("/sprites/soldier_rifle" + i + ".png");
        }
        pushFrames = new Image[8];
        jumpFrames = new Image[8];
        walkFrames = new Image[8];
        // One loop fills three arrays of length 8, so the same rule applies: the lengths must stay
        // equal.
        for (i = 0; i < pushFrames.length; i++) {
            pushFrames[i] = Image.createImage("/sprites/soldier_push" + i + ".png");
            jumpFrames[i] = Image.createImage("/sprites/soldier_jump" + i + ".png");
            walkFrames[i] = Image.createImage("/sprites/soldier_walk" + i + ".png");
        }
        soldierFrames = new Image[2];
        for (i = 0; i < soldierFrames.length; i++) {
            soldierFrames[i] = Image.createImage("/sprites/soldier" + i + ".png");
        }

        bazookaImage = Image.createImage("/sprites/bazooka.png");

        bazookaSmokeFrames = new Image[7];
        for (i = 0; i < bazookaSmokeFrames.length; i++) {
            bazookaSmokeFrames[i] = Image.createImage("/sprites/bazooka_smoke" + i + ".png");
        }
        rifleSmokeFrames = new Image[5];
        for (i = 0; i < rifleSmokeFrames.length; i++) {
            rifleSmokeFrames[i] = Image.createImage("/sprites/rifle_smoke" + i + ".png");
        }
    }

    /**
     * Picks up an item only when the soldier is aligned to a tile (offsetX a multiple of 24), so
     * it fires once per tile crossed rather than on every pixel step. The cell is column tileX +
     * offsetX/24 on row tileY. For example, tileX 5, offsetX 24 and tileY 2 on a 20-wide map give
     * index 6 + 40 = 46.
     */
    final void collectItemAt(int s) {
        int x;

        x = 0;
        if (soldiers[s].offsetX % 24 == 0) {
            x = soldiers[s].tileX + soldiers[s].offsetX / 24 + soldiers[s].tileY * midlet.gameData.width;
            // Tile values 33 to 36 each add one to inventory slots 0 to 3 in order. The cell then
            // becomes 37, so the item cannot be collected twice, and the pickup effect starts with
            // the same slot number.
            if (midlet.gameData.tiles[x] == 33) {
                midlet.gameData.inventory[0]++;
                midlet.gameData.tiles[x] = 37;
                game.input.pickupEffect.start(soldiers[s].tileX + soldiers[s].offsetX / 24, soldiers[s].tileY, 0, game);
            } else if (midlet.gameData.tiles[x] == 34) {
                midlet.gameData.inventory[1]++;
                midlet.gameData.tiles[x] = 37;
                game.input.pickupEffect.start(soldiers[s].tileX + soldiers[s].offsetX / 24, soldiers[s].tileY, 1, game);
            } else if (midlet.gameData.tiles[x] == 35) {
                midlet.gameData.inventory[2]++;
                midlet.gameData.tiles[x] = 37;
                game.input.pickupEffect.start(soldiers[s].tileX + soldiers[s].offsetX / 24, soldiers[s].tileY, 2, game);
            } else if (midlet.gameData.tiles[x] == 36) {
                midlet.gameData.inventory[3]++;
                midlet.gameData.tiles[x] = 37;
                game.input.pickupEffect.start(soldiers[s].tileX + soldiers[s].offsetX / 24, soldiers[s].tileY, 3, game);
            }
        }
    }


    /**
     * Runs one frame of a rifle shot for soldier i; drawSoldier calls it for states 12 to 19.
     * frame counts up every second cycle, and every fifth frame advances offsetX as a phase
     * counter. The hit lands at frame 5 (offsetX 1), and the shot ends at frame 20, when offsetX
     * is already 3. That is 40 cycles if gameCycle rises by one per call. timer drives the debris
     * animation once a hit sets it to 1.
     */
    final void drawRifleShot(Graphics g, int i, int gameCycle) {
        int x, y;

        x = 0;
        y = 0;
        // Debris: (timer-1)/10 picks brownExplosions 0 to 3 for timer 1 to 40; for example, timer
        // 25 gives index 2. The image slides down timer/3 pixels. timer keeps counting past 40 but
        // draws nothing.
        if (soldiers[i].timer > 0) {
            // The break sound plays once, on the call where timer equals 10.
            if (soldiers[i].timer == 10) {
                game.breakSfx.playEffect();
            }
            if (soldiers[i].timer < 41) g.drawImage(game.brownExplosions[(soldiers[i].timer - 1) / 10], game.cameraX + soldiers[i].targetX * 24, game.cameraY + soldiers[i].targetY * 24 + soldiers[i].timer / 3, Graphics.TOP | Graphics.LEFT);
            soldiers[i].timer++;
        }

        if (gameCycle % 2 == 0) {
            soldiers[i].frame++;
            // The gun sound plays on the second frame of the shot.
            if (soldiers[i].frame == 2) {
                game.gunSfx.playEffect();
            }
            if (soldiers[i].frame % 5 == 0) {
                // This is a post-increment, so the comparison sees the old offsetX and the end
                // branch runs on the fourth phase step, when offsetX was 3.
                if (soldiers[i].offsetX++ > 2) {
                    // Ending the shot clears the per-shot counters and returns the soldier to
                    // state 0. It also takes one from inventory slot 1 and rewinds the shared
                    // smoke frame for the next shot.
                    soldiers[i].offsetX = 0;
                    soldiers[i].timer = 0;
                    soldiers[i].frame = 0;
                    soldiers[i].state = 0;
                    game.mode = 50;
                    midlet.gameData.inventory[1]--;
                    rifleSmokeFrame = 0;
                    return;
                } else if (1 == soldiers[i].offsetX) {
                    // The target cell is tested once, at phase 1. Values 16-18 and 33-38 are
                    // replaced by a nextRandom(12) value and start the debris timer. Values 19-21
                    // are replaced and end the shot at once, consuming the charge. Any other value
                    // is left as it is, and the shot plays out.
                    byte c = game.getTile(soldiers[i].targetX, soldiers[i].targetY);
                    if (c == 16 || c == 17 || c == 18) {
                        game.setTile(soldiers[i].targetX, soldiers[i].targetY, LittleSoldiersMidlet.nextRandom(12));
                        soldiers[i].timer = 1;
                    } else if (c == 19 || c == 20 || c == 21) {
                        game.setTile(soldiers[i].targetX, soldiers[i].targetY, LittleSoldiersMidlet.nextRandom(12));
                        soldiers[i].state = 0;
                        game.mode = 50;
                        midlet.gameData.inventory[1]--;
                        rifleSmokeFrame = 0;
                        return;
                    } else if (c >= 33 && c <= 38) {
                        game.setTile(soldiers[i].targetX, soldiers[i].targetY, LittleSoldiersMidlet.nextRandom(12));
                        soldiers[i].timer = 1;
                    }
                }
            }
        }

        // Muzzle smoke shows for five frames. Each rifle state 12 to 19 places it at its own pixel
        // offset from the soldier's tile, and states 12 and 16 also shift it by facing.
        if (rifleSmokeFrame < 5) {
            x = 0;
            y = 0;
            switch (soldiers[i].state) {
            case 12:
                if (soldiers[i].facing == 0) {
                    x = game.cameraX + soldiers[i].tileX * 24 - 3 + 2;
                    y = game.cameraY + soldiers[i].tileY * 24 - 8 - 24;
                } else {
                    x = game.cameraX + soldiers[i].tileX * 24 - 3 + 9;
                    y = game.cameraY + soldiers[i].tileY * 24 - 8 - 24;
                }
                break;
            case 13:
                x = game.cameraX + soldiers[i].tileX * 24 + 7 + 7;
                y = game.cameraY + soldiers[i].tileY * 24 - 8 - 15;
                break;
            case 14:
                x = game.cameraX + soldiers[i].tileX * 24 + 9 + 7;
                y = game.cameraY + soldiers[i].tileY * 24 - 8 - 2;
                break;
            case 15:
                x = game.cameraX + soldiers[i].tileX * 24 + 5 + 7;
                y = game.cameraY + soldiers[i].tileY * 24 - 8 + 10;
                break;
            case 16:
                if (soldiers[i].facing == 0) {
                    x = game.cameraX + soldiers[i].tileX * 24 - 15 + 7;
                    y = game.cameraY + soldiers[i].tileY * 24 - 8 + 10;
                } else {
                    x = game.cameraX + soldiers[i].tileX * 24 + 5 + 7;
                    y = game.cameraY + soldiers[i].tileY * 24 - 8 + 10;
                }
                break;
            case 17:
                x = game.cameraX + soldiers[i].tileX * 24 - 15 + 7;
                y = game.cameraY + soldiers[i].tileY * 24 - 8 + 10;
                break;
            case 18:
                x = game.cameraX + soldiers[i].tileX * 24 - 19 + 7;
                y = game.cameraY + soldiers[i].tileY * 24 - 8 - 2;
                break;
            case 19:
                x = game.cameraX + soldiers[i].tileX * 24 - 17 + 5;
                y = game.cameraY + soldiers[i].tileY * 24 - 8 - 14;
                break;
            }
            g.drawImage(rifleSmokeFrames[rifleSmokeFrame], x, y, Graphics.TOP | Graphics.LEFT);
        }

        // Smoke advances every third cycle, after drawing, so frame 4 is the last one drawn. After
        // that the check above skips drawing until rifleSmokeFrame is reset.
        if (gameCycle % 3 == 0) {
            rifleSmokeFrame++;
        }
    }
    /**
     * Runs one frame of a bazooka shot in two phases chosen by smokeFrame. In the flight phase,
     * frame is the projectile's distance in pixels from the soldier's tile and grows by 3 per
     * call. Once smokeFrame is 1000, frame is reused as the explosion frame. State 9 flies up the
     * target column, state 10 left and state 11 right along the soldier's row. drawSoldier calls
     * this for states 9 to 11.
     */
    final void drawBazookaShot(TransformGraphics gfx, int i, int gameCycle) {
        final int TILE = 24;

        if (smokeFrame != 1000) {
            // bazooka shot
            if (soldiers[i].state == 9) {
                gfx.drawImage(bazookaImage, game.cameraX + soldiers[i].targetX * TILE + 2 - (bazookaImage.getWidth() / 2), game.cameraY + soldiers[i].tileY * TILE - soldiers[i].frame, Graphics.TOP | Graphics.LEFT, 270);
                // Launch smoke runs 7 frames, advancing every second cycle, and stays at the
                // soldier's tile while the projectile moves.
                if (smokeFrame < 7) gfx.drawImage(bazookaSmokeFrames[smokeFrame], game.cameraX + soldiers[i].tileX * TILE - 14, game.cameraY + soldiers[i].tileY * TILE - TILE - 9, Graphics.TOP | Graphics.LEFT, 270);
                if (gameCycle % 2 == 0) smokeFrame++;
                soldiers[i].frame += 3;
                // Arrival is checked after the step. For example, tileY 8 and targetY 5 put the
                // target 72 pixels up, so frame reaches 72 on the 24th call and the explosion
                // phase starts with frame 0.
                if (game.cameraY + soldiers[i].tileY * TILE - soldiers[i].frame <= game.cameraY + soldiers[i].targetY * TILE) {
                    soldiers[i].frame = 0;
                    smokeFrame = 1000;
                }
            } else if (soldiers[i].state == 10) {
                gfx.drawImage(bazookaImage, game.cameraX + soldiers[i].tileX * TILE - soldiers[i].frame, game.cameraY + soldiers[i].tileY * TILE - bazookaImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT, 8192);
                if (smokeFrame < 7) gfx.drawImage(bazookaSmokeFrames[smokeFrame], game.cameraX + soldiers[i].tileX * TILE - TILE - 8, game.cameraY + soldiers[i].tileY * TILE - 15, Graphics.TOP | Graphics.LEFT, 8192);
                if (gameCycle % 2 == 0) smokeFrame++;
                soldiers[i].frame += 3;
                if (game.cameraX + soldiers[i].tileX * TILE - soldiers[i].frame <= game.cameraX + soldiers[i].targetX * TILE) {
                    soldiers[i].frame = 0;
                    smokeFrame = 1000;
                }
            } else if (soldiers[i].state == 11) {
                gfx.drawImage(bazookaImage, game.cameraX + soldiers[i].tileX * TILE + soldiers[i].frame, game.cameraY + soldiers[i].tileY * TILE - bazookaImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0);
                if (smokeFrame < 7) gfx.drawImage(bazookaSmokeFrames[smokeFrame], game.cameraX + soldiers[i].tileX * TILE + 16, game.cameraY + soldiers[i].tileY * TILE - 15, Graphics.TOP | Graphics.LEFT, 0);
                if (gameCycle % 2 == 0) smokeFrame++;
                soldiers[i].frame += 3;
                // Rightward shots test >= because frame is added to x; the other two directions
                // subtract it and test <=.
                if (game.cameraX + soldiers[i].tileX * TILE + soldiers[i].frame >= game.cameraX + soldiers[i].targetX * TILE) {
                    soldiers[i].frame = 0;
                    smokeFrame = 1000;
                }
            }
        } else {
            // The explosion is drawn one tile up and left of the target cell. frame advances every
            // second cycle, so explosion indices 0 to 7 are shown before cleanup.
            if (smokeFrame == 1000) {
                gfx.drawImage(game.smallExplosions[soldiers[i].frame], game.cameraX + soldiers[i].targetX * TILE - TILE, game.cameraY + soldiers[i].targetY * TILE - TILE, Graphics.TOP | Graphics.LEFT, 0);
                if (gameCycle % 2 == 0) {
                    // This is a post-increment again: the sound plays when frame moves from 0 to
                    // 1, damage is applied when frame reaches 3, and cleanup happens when it
                    // reaches 8.
                    if (soldiers[i].frame++ == 0) {
                    	System.out.println("it is 0");
                        game.explosionSfx.playEffect();
                    }
                    else if (soldiers[i].frame == 3) {
                        int idx = 0;

                        // Damage covers the target and its four orthogonal neighbours, each in the
                        // same order. Crates and walls found there get state 111. Any tile above
                        // 11 is cleared to 0 and reported to backdrop.markHit, and cells at or
                        // below 11 are left as they are.
                        if ((idx = game.backdrop.findPiece(game.backdrop.crates, soldiers[i].targetX, soldiers[i].targetY, game.backdrop.crateCount)) != -1) {
                            game.backdrop.crates[idx].state = 111;
                        }
                        if ((idx = game.backdrop.findPiece(game.backdrop.walls, soldiers[i].targetX, soldiers[i].targetY, game.backdrop.wallCount)) != -1) {
                            game.backdrop.walls[idx].state = 111;
                        }
                        if (game.getTile(soldiers[i].targetX, soldiers[i].targetY) > 11) {
                            game.setTile(soldiers[i].targetX, soldiers[i].targetY, 0);
                            game.backdrop.markHit(soldiers[i].targetX, soldiers[i].targetY);
                        }

                        if ((idx = game.backdrop.findPiece(game.backdrop.crates, soldiers[i].targetX, soldiers[i].targetY - 1, game.backdrop.crateCount)) != -1) {
                            game.backdrop.crates[idx].state = 111;
                        }
                        if ((idx = game.backdrop.findPiece(game.backdrop.walls, soldiers[i].targetX, soldiers[i].targetY - 1, game.backdrop.wallCount)) != -1) {
                            game.backdrop.walls[idx].state = 111;
                        }
                        if (game.getTile(soldiers[i].targetX, soldiers[i].targetY - 1) > 11) {
                            game.setTile(soldiers[i].targetX, soldiers[i].targetY - 1, 0);
                            game.backdrop.markHit(soldiers[i].targetX, soldiers[i].targetY - 1);
                        }

                        if ((idx = game.backdrop.findPiece(game.backdrop.crates, soldiers[i].targetX - 1, soldiers[i].targetY, game.backdrop.crateCount)) != -1) {
                            game.backdrop.crates[idx].state = 111;
                        }
                        if ((idx = game.backdrop.findPiece(game.backdrop.walls, soldiers[i].targetX - 1, soldiers[i].targetY, game.backdrop.wallCount)) != -1) {
                            game.backdrop.walls[idx].state = 111;
                        }
                        if (game.getTile(soldiers[i].targetX - 1, soldiers[i].targetY) > 11) {
                            game.setTile(soldiers[i].targetX - 1, soldiers[i].targetY, 0);
                            game.backdrop.markHit(soldiers[i].targetX - 1, soldiers[i].targetY);
                        }

                        if ((idx = game.backdrop.findPiece(game.backdrop.crates, soldiers[i].targetX + 1, soldiers[i].targetY, game.backdrop.crateCount)) != -1) {
                            game.backdrop.crates[idx].state = 111;
                        }
                        if ((idx = game.backdrop.findPiece(game.backdrop.walls, soldiers[i].targetX + 1, soldiers[i].targetY, game.backdrop.wallCount)) != -1) {
                            game.backdrop.walls[idx].state = 111;
                        }
                        if (game.getTile(soldiers[i].targetX + 1, soldiers[i].targetY) > 11) {
                            game.setTile(soldiers[i].targetX + 1, soldiers[i].targetY, 0);
                            game.backdrop.markHit(soldiers[i].targetX + 1, soldiers[i].targetY);
                        }

                        if ((idx = game.backdrop.findPiece(game.backdrop.crates, soldiers[i].targetX, soldiers[i].targetY + 1, game.backdrop.crateCount)) != -1) {
                            game.backdrop.crates[idx].state = 111;
                        }
                        if ((idx = game.backdrop.findPiece(game.backdrop.walls, soldiers[i].targetX, soldiers[i].targetY + 1, game.backdrop.wallCount)) != -1) {
                            game.backdrop.walls[idx].state = 111;
                        }
                        if (game.getTile(soldiers[i].targetX, soldiers[i].targetY + 1) > 11) {
                            game.setTile(soldiers[i].targetX, soldiers[i].targetY + 1, 0);
                            game.backdrop.markHit(soldiers[i].targetX, soldiers[i].targetY + 1);
                        }
                    } else if (soldiers[i].frame >= 8) {
                        soldiers[i].offsetX = 0;
                        soldiers[i].timer = 0;
                        soldiers[i].frame = 0;

                        // Cleanup consumes one charge from inventory slot 2. It sets state 98 on
                        // any soldier below state 98 on the four neighbours. The target cell
                        // itself is not passed to killSoldierAt.
                        midlet.gameData.inventory[2]--;
                        killSoldierAt(soldiers[i].targetX + 1, soldiers[i].targetY);
                        killSoldierAt(soldiers[i].targetX - 1, soldiers[i].targetY);
                        killSoldierAt(soldiers[i].targetX, soldiers[i].targetY + 1);
                        killSoldierAt(soldiers[i].targetX, soldiers[i].targetY - 1);

                        // This runs after the kills and tests game.selectedSoldier rather than i.
                        // If that soldier now has state 98 or above, the selection is dropped and
                        // mode goes to 10 instead of the soldier returning to state 0.
                        if (soldiers[game.selectedSoldier].state < 98) {
                            soldiers[game.selectedSoldier].state = 0;
                            game.mode = 50;
                        } else {
                            game.selectedSoldier = -1;
                            game.mode = 10;
                        }
                        // Setting smokeFrame from 1000 back to 0 lets the next bazooka shot start
                        // in the flight phase.
                        smokeFrame = 0;
                    }
                }
            }
        }
    }


    /**
     * Draws soldier i and advances its state by one step; most branches both render and change
     * state. Positions are cameraX/cameraY plus 24 pixels per tile. Sprites are lifted by
     * soldierFrames[0].getHeight() - 24 so taller sprites stand on the tile's bottom edge; for
     * example, a 32-pixel sprite is lifted 8 pixels. The build state and the dig debris draw on
     * graphics directly, and the build state also changes its clip.
     */
    final void drawSoldier(Graphics graphics, int i, int gameCycle) {
        int y, x, c;
        TransformGraphics gfx;

        gfx = TransformGraphicsFactory.create(graphics);
        x = 0;
        y = 0;
        c = 0;
        switch (soldiers[i].state) {
        case 0:
            // The selected idle soldier shows soldierFrames[1] for 4 of every 12 cycles, which
            // makes it blink.
            if (i == game.selectedSoldier && gameCycle % 12 < 4) {
                c = 1;
            }
            // 8192 mirrors the sprite of a soldier facing left
            gfx.drawImage(soldierFrames[c], game.cameraX + soldiers[i].tileX * 24 + 1, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            // Idle clears the per-action counters, so any action started from state 0 begins from
            // zero.
            soldiers[i].offsetX = 0;
            soldiers[i].timer = 0;
            soldiers[i].frame = 0;

            // Support check on the cell below, skipped on the bottom row. A tile under 12 with no
            // soldier and no crate starts a fall in state 3, while tile 39 below sets state 98
            // directly. The findPiece coordinates are the cell index split back into column and
            // row.
            if (soldiers[i].tileY < midlet.gameData.height - 1) {
                c = soldiers[i].tileX + (soldiers[i].tileY + 1) * midlet.gameData.width;
                if (midlet.gameData.tiles[c] < 12 && findSoldierAt(c) == -1) {
                    if (game.backdrop.findPiece(game.backdrop.crates, c >= midlet.gameData.width ? c % midlet.gameData.width : c, c >= midlet.gameData.width ? c / midlet.gameData.width : 0, game.backdrop.crateCount) == -1) {
                        game.mode = 40;
                        soldiers[i].state = 3;
                        break;
                    }
                } else if (midlet.gameData.tiles[c] == 39) {
                    soldiers[i].state = 98;
                }
            }

            // Standing idle sets mode 50 for the selected soldier only when the mode is none of 70
            // to 73.
            if (i == game.selectedSoldier && game.mode != 70 && game.mode != 71 && game.mode != 72 && game.mode != 73) {
                game.mode = 50;
            }
            // Standing on a tile equal to 38 starts state 100, which plays exitFrames.
            if (game.getTile(soldiers[i].tileX, soldiers[i].tileY) == 38) {
                soldiers[i].frame = 0;
                soldiers[i].state = 100;
                game.mode = 40;
                break;
            }

            break;
        case 1:
            // Walking: walkFrames cycles 0-7 every second cycle and the soldier moves 3 pixels per
            // call. offsetX rolls over into tileX every 24 pixels.
            if (gameCycle % 2 == 0) {
                soldiers[i].frame++;
                if (soldiers[i].frame == 8) {
                    soldiers[i].frame = 0;
                }
            }
            if (soldiers[i].facing == 0) {
                gfx.drawImage(walkFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 + soldiers[i].offsetX, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 8192);

                if (soldiers[i].offsetX <= -24) {
                    soldiers[i].offsetX = 0;
                    soldiers[i].tileX--;
                }
                // On reaching targetX, the column snaps to it and the state goes to 0. The offsetX
                // change below still runs, but state 0 clears it on the next call.
                if (soldiers[i].tileX <= soldiers[i].targetX) {
                    soldiers[i].tileX = soldiers[i].targetX;
                    soldiers[i].state = 0;
                }
                soldiers[i].offsetX -= 3;
            } else {
                gfx.drawImage(walkFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 + soldiers[i].offsetX, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 0);
                if (soldiers[i].offsetX >= 24) {
                    soldiers[i].offsetX = 0;
                    soldiers[i].tileX++;
                }
                if (soldiers[i].tileX >= soldiers[i].targetX) {
                    soldiers[i].tileX = soldiers[i].targetX;
                    soldiers[i].state = 0;
                }
                soldiers[i].offsetX += 3;
            }
            // collectItemAt runs after the step, so it sees offsetX at 24 or -24 just before the
            // rollover and picks up from the next column.
            collectItemAt(i);
            break;
        case 2:
            // Climbing one step: frames 0-3 hold position (facing 0 shifts the sprite 7 pixels
            // left), frames 4-5 rise 2 pixels per call, and frames 6-9 move 2 pixels sideways and
            // rise 1. With frame advancing every third cycle and gameCycle rising by one per call,
            // that is 6 calls x 2 = 12 pixels plus 12 calls x 1 = 12 up, and 12 x 2 = 24 across:
            // one tile up and one tile across.
            if (soldiers[i].facing == 0) {
                gfx.drawImage(climbFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 + soldiers[i].offsetX, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) + soldiers[i].timer, Graphics.TOP | Graphics.LEFT, 8192);
                if (soldiers[i].frame > 3 && soldiers[i].frame < 6) {
                    soldiers[i].timer -= 2;
                } else if (soldiers[i].frame >= 6) {
                    soldiers[i].offsetX -= 2;
                    soldiers[i].timer--;
                } else {
                    soldiers[i].offsetX = -7;
                }
            } else {
                gfx.drawImage(climbFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 + soldiers[i].offsetX, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) + soldiers[i].timer, Graphics.TOP | Graphics.LEFT, 0);
                if (soldiers[i].frame > 3 && soldiers[i].frame < 6) {
                    soldiers[i].timer -= 2;
                } else if (soldiers[i].frame >= 6) {
                    soldiers[i].offsetX += 2;
                    soldiers[i].timer--;
                }
            }

            if (gameCycle % 3 == 0) {
                soldiers[i].frame++;
                if (soldiers[i].frame == 3) {
                    game.climbSfx.playEffect();
                } else if (soldiers[i].frame == 10) {
                    soldiers[i].offsetX = 0;
                    soldiers[i].timer = 0;
                    soldiers[i].frame = 0;
                    soldiers[i].tileY--;
                    if (soldiers[i].facing == 0) {
                        soldiers[i].tileX--;
                    } else {
                        soldiers[i].tileX++;
                    }

                    collectItemAt(i);

                    if (soldiers[i].tileX == soldiers[i].targetX) {
                        soldiers[i].state = 0;
                        game.mode = 50;
                    }
                }
            }

            break;
        case 3:
            // Falling: timer adds 3 pixels per call, and each 24 pixels moves the soldier down a
            // row. frame counts the rows fallen, since every path into this state sets it to 0.
            gfx.drawImage(soldierFrames[0], game.cameraX + soldiers[i].tileX * 24 + 1, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) + soldiers[i].timer, Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            soldiers[i].timer += 3;
            if (soldiers[i].timer >= 24) {
                soldiers[i].tileY++;
                soldiers[i].timer = 0;
                c = -1;

                // check for other soldiers underneath
                for (y = 0; y < soldiers.length; y++) {
                    // Soldiers in state 98 or above are ignored, so a dying soldier does not stop
                    // a fall.
                    if (soldiers[y].state < 98 && y != i) {
                        if (soldiers[y].tileX == soldiers[i].tileX && soldiers[y].tileY == soldiers[i].tileY + 1) {
                            c = y;
                            break;
                        }
                    }
                }
                if (c != -1) {
                    // Landing rule: if frame is under 3 and the current tile is not 39, the
                    // soldier survives into state 97, with targetX and targetY reset as its
                    // counters; otherwise it dies. For example, a 3-row fall lands with frame 2
                    // and survives, while a 4-row fall lands with frame 3 and dies.
                    if (soldiers[i].frame < 3 && 39 != game.getTile(soldiers[i].tileX, soldiers[i].tileY)) {
                        soldiers[i].frame++;
                        soldiers[i].targetX = 0;
                        soldiers[i].targetY = 0;
                        soldiers[i].state = 97;
                    } else {
                        soldiers[i].state = 98;
                        soldiers[i].frame = 0;
                        game.mode = 40;
                    }
                } else {
                    // With no soldier below, the fall ends on the bottom row, on a tile of 12 or
                    // more other than 39, or on a crate. A 39 tile below lets the fall continue
                    // into it, and a soldier that lands on that tile dies by the rule above.
                    if (soldiers[i].tileY >= midlet.gameData.height - 1 || (game.getTile(soldiers[i].tileX, soldiers[i].tileY + 1) >= 12 && game.getTile(soldiers[i].tileX, soldiers[i].tileY + 1) != 39) || (game.backdrop.findPiece(game.backdrop.crates, soldiers[i].tileX, soldiers[i].tileY + 1, game.backdrop.crateCount) != -1)) {
                        if (soldiers[i].frame < 3 && 39 != game.getTile(soldiers[i].tileX, soldiers[i].tileY)) {
                            soldiers[i].frame++;
                            soldiers[i].targetX = 0;
                            soldiers[i].targetY = 0;
                            soldiers[i].state = 97;
                        } else {
                            soldiers[i].state = 98;
                            soldiers[i].frame = 0;
                            game.mode = 40;
                        }
                    } else {
                        soldiers[i].frame++;
                    }
                }
            }
            break;
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
            // Rifle states draw the pose, badge 1 and the shot itself on each call. drawRifleShot
            // receives the plain graphics, not gfx.
            gfx.drawImage(rifleFrames[soldiers[i].frame % rifleFrames.length], game.cameraX + soldiers[i].tileX * 24 - 5, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            drawFramedSprite(gfx, 1, game.cameraX + soldiers[i].tileX * 24 - 5 - frameImage.getWidth() / 2, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) - frameImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            drawRifleShot(graphics, i, gameCycle);
            break;
        case 9:
            // Bazooka states draw the shot first, so the badge and the soldier appear over it.
            // Here frame is the shot's distance or explosion frame, so the pose index frame % 4
            // follows it.
            drawBazookaShot(gfx, i, gameCycle);
            drawFramedSprite(gfx, 2, game.cameraX + soldiers[i].tileX * 24 - 5, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT);
            gfx.drawImage(rifleFrames[soldiers[i].frame % rifleFrames.length], game.cameraX + soldiers[i].tileX * 24 - 5, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 0);
            break;
        case 10:
        case 11:
            drawBazookaShot(gfx, i, gameCycle);
            drawFramedSprite(gfx, 2, game.cameraX + soldiers[i].tileX * 24 + 1, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT);
            gfx.drawImage(rifleFrames[soldiers[i].frame % rifleFrames.length], game.cameraX + soldiers[i].tileX * 24 + 1, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            break;
        case 20:
            gfx.drawImage(rifleFrames[soldiers[i].frame % rifleFrames.length], game.cameraX + soldiers[i].tileX * 24 + 1, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            drawFramedSprite(gfx, 3, game.cameraX + soldiers[i].tileX * 24 - 5 - frameImage.getWidth() / 2, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) - frameImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            // The first call stores tile image index 12 + nextRandom(4) in offsetX and plays the
            // build sound. After that, frame counts the pixel rows of the tile revealed, one row
            // per call.
            if (soldiers[i].frame++ == 0) {
                // pick a random tile to build
                soldiers[i].offsetX = 12 + LittleSoldiersMidlet.nextRandom(4);
                game.buildSfx.playEffect();
            }
            // The clip shows only the bottom frame rows of the target cell; for example, frame 6
            // clips from 18 pixels below the cell top, so the tile appears to rise from the
            // ground.
            graphics.setClip(game.cameraX + soldiers[i].targetX * 24, game.cameraY + soldiers[i].targetY * 24 + 24 - soldiers[i].frame, 24, 24);
            graphics.drawImage(game.tiles[soldiers[i].offsetX], game.cameraX + soldiers[i].targetX * 24, game.cameraY + soldiers[i].targetY * 24, Graphics.TOP | Graphics.LEFT);

            // black scanlines over the growing tile
            graphics.setColor(0x00);
            for (x = 1; x < 24; x += 2) {
                graphics.drawLine(game.cameraX + soldiers[i].targetX * 24, game.cameraY + soldiers[i].targetY * 24 + 24 - x, game.cameraX + soldiers[i].targetX * 24 + 24, game.cameraY + soldiers[i].targetY * 24 + 24 - x);
            }
            // The clip is restored to the full screen so that later drawing in this frame is not
            // cut to the cell.
            graphics.setClip(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);

            // At 24 revealed rows, the tile value is written into the level, one charge leaves
            // inventory slot 3, and the soldier returns to state 0.
            if (soldiers[i].frame >= 24) {
                soldiers[i].frame = 0;
                soldiers[i].state = 0;
                game.mode = 50;
                midlet.gameData.inventory[3]--;
                game.setTile(soldiers[i].targetX, soldiers[i].targetY, soldiers[i].offsetX);
                soldiers[i].offsetX = 0;
            }
            break;
        case 4:
            // Uses the same debris timing as the rifle: (timer-1)/10 picks frames 0-3 for timer
            // 1-40.
            if (soldiers[i].timer > 0) { // draw earth spray on dig success
                if (soldiers[i].timer < 41) {
                    graphics.drawImage(
                        game.brownExplosions[(soldiers[i].timer - 1) / 10],
                        game.cameraX + soldiers[i].targetX * 24,
                        game.cameraY + soldiers[i].targetY * 24 + (soldiers[i].timer) / 3,
                        Graphics.TOP | Graphics.LEFT);
                }
                soldiers[i].timer++;
            }

            gfx.drawImage(digFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 - 5, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            drawFramedSprite(gfx, 0, game.cameraX + soldiers[i].tileX * 24 - 5 - frameImage.getWidth() / 2, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) - frameImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Digging: digFrames loops every second cycle and each completed loop bumps offsetX.
            // The hit is tested after the first loop, and the dig ends after the fourth.
            if (gameCycle % 2 == 0) {
                soldiers[i].frame++;
                if (soldiers[i].frame > 5) {
                    soldiers[i].frame = 0;
                    if (soldiers[i].offsetX++ > 2) {
                        // If the target lies on the row directly below and is now a tile under 12,
                        // the soldier falls into it with its counters cleared; otherwise it goes
                        // idle. Either way, one charge leaves inventory slot 0.
                        if (soldiers[i].targetY - 1 == soldiers[i].tileY && game.getTile(soldiers[i].targetX, soldiers[i].targetY) < 12) {
                            soldiers[i].state = 3;
                            soldiers[i].offsetX = 0;
                            soldiers[i].timer = 0;
                            soldiers[i].frame = 0;
                        } else {
                            soldiers[i].state = 0;
                            game.mode = 50;
                        }
                        midlet.gameData.inventory[0]--;
                        return;
                    }
                    if (1 == soldiers[i].offsetX) {
                        // Same outcome table as the rifle hit, except the break sound plays here
                        // at once. Values 19-21 end the dig immediately.
                        c = game.getTile(soldiers[i].targetX, soldiers[i].targetY);
                        if (c == 16 || c == 17 || c == 18) {
                            game.breakSfx.playEffect();
                            game.setTile(soldiers[i].targetX, soldiers[i].targetY, LittleSoldiersMidlet.nextRandom(12));
                            soldiers[i].timer = 1;
                            return;
                        } else if (c == 19 || c == 20 || c == 21) {
                            game.setTile(soldiers[i].targetX, soldiers[i].targetY, LittleSoldiersMidlet.nextRandom(12));
                            soldiers[i].state = 0;
                            game.mode = 50;
                            midlet.gameData.inventory[0]--;
                            return;
                        } else if (c >= 33 && c <= 38) {
                            game.breakSfx.playEffect();
                            game.setTile(soldiers[i].targetX, soldiers[i].targetY, LittleSoldiersMidlet.nextRandom(12));
                            soldiers[i].timer = 1;
                            return;
                        }
                    }
                }
            }
            break;
        case 5:
            if (soldiers[i].facing == 0) {
                // Jump arc: timer is the vertical offset. It is offsetX/2 for the first 24 pixels
                // and then (-48 - offsetX)/2, so it sinks to -12 at offsetX -24 and returns to 0
                // at -48; for example, offsetX -30 gives -9. The right-facing branch mirrors this.
                soldiers[i].timer = soldiers[i].offsetX > -24 ? soldiers[i].offsetX / 2 : (-48 - soldiers[i].offsetX) / 2;
                gfx.drawImage(jumpFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 + 1 + soldiers[i].offsetX, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) + soldiers[i].timer, Graphics.TOP | Graphics.LEFT, 8192);
                // The soldier arrives once the sprite has passed the target column's left edge. It
                // lands if the cell below is off the map, solid, occupied or holds a crate.
                // Otherwise it begins falling in state 3 with frame 0, so rows are counted from
                // there.
                if (game.cameraX + soldiers[i].tileX * 24 + soldiers[i].offsetX < game.cameraX + soldiers[i].targetX * 24) {
                    soldiers[i].tileX = soldiers[i].targetX;
                    if (soldiers[i].tileY + 1 >= midlet.gameData.height || game.getTile(soldiers[i].tileX, soldiers[i].tileY + 1) >= 12 || findSoldierAt(soldiers[i].tileX + (soldiers[i].tileY + 1) * midlet.gameData.width) != -1 || game.backdrop.findPiece(game.backdrop.crates, soldiers[i].tileX, soldiers[i].tileY + 1, game.backdrop.crateCount) != -1) {
                        soldiers[i].state = 0;
                        soldiers[i].offsetX = 0;
                        collectItemAt(i);
                    } else {
                        soldiers[i].frame = 0;
                        soldiers[i].state = 3;
                    }
                }
                soldiers[i].offsetX -= 3;
            } else {
                soldiers[i].timer = soldiers[i].offsetX < 24 ? -soldiers[i].offsetX / 2 : (-48 + soldiers[i].offsetX) / 2;
                gfx.drawImage(jumpFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 + 1 + soldiers[i].offsetX, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) + soldiers[i].timer, Graphics.TOP | Graphics.LEFT, 0);
                if (game.cameraX + soldiers[i].tileX * 24 + soldiers[i].offsetX > game.cameraX + soldiers[i].targetX * 24) {
                    soldiers[i].tileX = soldiers[i].targetX;
                    if (soldiers[i].tileY + 1 >= midlet.gameData.height || game.getTile(soldiers[i].tileX, soldiers[i].tileY + 1) >= 12 || findSoldierAt(soldiers[i].tileX + (soldiers[i].tileY + 1) * midlet.gameData.width) != -1 || game.backdrop.findPiece(game.backdrop.crates, soldiers[i].tileX, soldiers[i].tileY + 1, game.backdrop.crateCount) != -1) {
                        soldiers[i].state = 0;
                        soldiers[i].offsetX = 0;
                        collectItemAt(i);
                    } else {
                        soldiers[i].frame = 0;
                        soldiers[i].state = 3;
                    }
                }
                soldiers[i].offsetX += 3;
            }

            // jumpFrames loop 0-7 every third cycle, and the jump sound plays when frame reaches
            // 2.
            if (gameCycle % 3 == 0) {
                soldiers[i].frame++;
                if (soldiers[i].frame == 2) {
                    game.jumpSfx.playEffect();
                }
                if (soldiers[i].frame > 7) {
                    soldiers[i].frame = 0;
                }
            }
            break;
        case 6:
            // Pushing: pushFrames advance every call and the soldier slides 2 pixels per call.
            // Starting from offsetX 0, the state ends on the 13th call, when offsetX reaches -26,
            // past one tile. State 7 does the same to the right.
            gfx.drawImage(pushFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 - 6 + (24 + soldiers[i].offsetX), game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 8192);
            soldiers[i].frame++;
            if (soldiers[i].frame > 7) {
                soldiers[i].frame = 0;
            }
            soldiers[i].offsetX -= 2;
            if (soldiers[i].offsetX < -24) {
                soldiers[i].state = 0;
                soldiers[i].frame = 0;
                soldiers[i].offsetX = 0;
            }
            break;
        case 7:
            gfx.drawImage(pushFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 - 2 - (24 - soldiers[i].offsetX), game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 0);
            soldiers[i].frame++;
            if (soldiers[i].frame > 7) {
                soldiers[i].frame = 0;
            }
            soldiers[i].offsetX += 2;
            if (soldiers[i].offsetX > 24) {
                soldiers[i].state = 0;
                soldiers[i].frame = 0;
                soldiers[i].offsetX = 0;
            }
            break;
        case 97:
            // Landing recovery: targetX is the fallFrames index and targetY is the direction flag.
            // targetX counts up every second cycle until it equals frame (the rows fallen), then
            // counts back down. For example, frame 2 shows 0, 1, 2, 1, 0 and then ends in state 0
            // with mode 50.
            if (soldiers[i].targetX >= 0 && soldiers[i].targetX < 4) {
                gfx.drawImage(fallFrames[soldiers[i].targetX], game.cameraX + soldiers[i].tileX * 24 - 2, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24) + soldiers[i].timer, Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            }
            if (gameCycle % 2 == 0) {
                if (soldiers[i].targetY == 0) {
                    soldiers[i].targetX++;
                } else {
                    if (soldiers[i].targetX == 0) {
                        soldiers[i].frame = 0;
                        soldiers[i].state = 0;
                        game.mode = 50;
                        break;
                    }
                    soldiers[i].targetX--;
                }
                if (soldiers[i].targetX == soldiers[i].frame) {
                    soldiers[i].targetY = 1;
                }
            }
            break;
        case 98: // dying animation
            // Dying: the four dieFrames play, one every fifth cycle. Then state 99 takes over, one
            // life is removed and mode goes to 10.
            gfx.drawImage(dieFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24 - 4, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 0);
            if (gameCycle % 5 == 0) {
                soldiers[i].frame++;
                if (soldiers[i].frame == 4) {
                    soldiers[i].frame = 0;
                    soldiers[i].state = 99;
                    game.liveCount--;
                    game.mode = 10;
                }
            }
            break;
        case 99:
            soldiers[i].frame++;
            // Fading blink: the body is drawn only when frame is a multiple of 2 + frame/8. It
            // shows on every 2nd call for frames 1-7 and every 3rd call for frames 8-15, then more
            // rarely until frame 50.
            if (soldiers[i].frame % (2 + soldiers[i].frame / 8) == 0) {
                gfx.drawImage(dieFrames[3], game.cameraX + soldiers[i].tileX * 24 - 4, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, 0);
            }
            if (soldiers[i].frame >= 50) {
                soldiers[i].state = 120;
                soldiers[i].frame = 0;
                // After state 120 is set, frame is reused as a flag: it becomes 1 if any soldier
                // is not in state 120, and stays 0 if all four are.
                for (y = 0; y < soldiers.length; y++) {
                    if (soldiers[y].state != 120) {
                        soldiers[i].frame++;
                        break;
                    }
                }
                if (soldiers[i].frame == 0) {
                    // no soldiers left on the level
                    game.mode = 99;
                }
            }
            break;
        case 100:
            // Exit: the four exitFrames play, one every third cycle. Then the soldier leaves play
            // with state 120, goalProgress rises by one and the selection is cleared.
            gfx.drawImage(exitFrames[soldiers[i].frame], game.cameraX + soldiers[i].tileX * 24, game.cameraY + soldiers[i].tileY * 24 - (soldierFrames[0].getHeight() - 24), Graphics.TOP | Graphics.LEFT, soldiers[i].facing == 0 ? 8192 : 0);
            if (gameCycle % 3 == 0) {
                soldiers[i].frame++;
                if (soldiers[i].frame >= 4) {
                    game.mode = 10;

                    soldiers[i].frame = 0;
                    soldiers[i].state = 120;
                    game.goalProgress++;

                    game.selectedSoldier = -1;
                }
            }
            break;
        }
    }

    /**
     * @param graphics
     * @param gameCycle  e.g. for animation
     */
    final void drawSoldiers(Graphics graphics, int gameCycle) {
        int i;

        // Soldiers are drawn in index order, so a higher index draws on top. Soldiers in state 120
        // are neither drawn nor advanced, since drawing is what advances them.
        for (i = 0; i < soldiers.length; i++) {
            if (soldiers[i].state != 120) {
                drawSoldier(graphics, i, gameCycle);
            }
        }
    }

    /**
     * Returns the first soldier not in state 120 whose tile matches cell, or -1. cell is a
     * row-major index x + y*width, and the branch on cell >= width gives the same column and row
     * as plain % and /; for example, width 20 and cell 46 give column 6, row 2. Soldiers in states
     * 98 and 99 still count as occupants.
     */
    final int findSoldierAt(int cell) {
        int s = 0;

        for (s = 0; s < soldiers.length; s++) {
            if (soldiers[s].state != 120) {
                if (soldiers[s].tileX == (cell >= midlet.gameData.width ? cell % midlet.gameData.width : cell) && soldiers[s].tileY == (cell >= midlet.gameData.width ? cell / midlet.gameData.width : 0)) return s;
            }
        }

        return -1;
    }

    /**
     * Off-map coordinates are ignored, so callers can pass neighbours of an edge cell. Only the
     * first soldier below state 98 on that cell is switched to state 98 with frame 0; soldiers
     * already at 98 or above are left alone.
     */
    final void killSoldierAt(int x, int y) {
        int i = 0;

        if (x < 0 || y < 0 || x >= midlet.gameData.width || y >= midlet.gameData.height) return;

        for (i = 0; i < soldiers.length; i++) {
            if (soldiers[i].state < 98) {
                if (soldiers[i].tileX == x && soldiers[i].tileY == y) {
                    soldiers[i].frame = 0;
                    soldiers[i].state = 98;
                    return;
                }
            }
        }
    }

    /**
     * Hides the cancel icon and the move hints. Then it puts every soldier that is not in state
     * 98, 99 or 120 back to state 0, which interrupts any action in progress; state 0 clears the
     * counters on its next draw.
     */
    final void resetSoldiers() {
        GameScreen.showCancelIcon = false;
        MoveHighlighter.showHints = false;
        for (int i = 0; i < soldiers.length; i++) {
            if (soldiers[i].state != 120 && soldiers[i].state != 99 && soldiers[i].state != 98) {
                soldiers[i].state = 0;
            }
       }
    }

    /**
     * Draws frameImage at x, y with numberSprites[ptr] centered on it, first shifting x so the
     * centered number stays between 0 and 240 pixels. The math assumes a top-left anchor, which
     * every caller passes. For example, with a 40-pixel frame and a 16-pixel number, x -30 would
     * put the number at -18, so x becomes 16 - 20 = -4 and the number starts at 8.
     */
    final void drawFramedSprite(TransformGraphics gfx, int ptr, int x, int y, int anchor) {
        if (x + frameImage.getWidth() / 2 - numberSprites[ptr].getWidth() / 2 < 0) {
            x = numberSprites[ptr].getWidth() - frameImage.getWidth() / 2;
        }
        if (x + frameImage.getWidth() / 2 + numberSprites[ptr].getWidth() / 2 > 240) {
            x = 240 - frameImage.getWidth() / 2 - numberSprites[ptr].getWidth();
        }
        gfx.drawImage(frameImage, x, y, anchor, 0);
        gfx.drawImage(numberSprites[ptr], x + frameImage.getWidth() / 2 - numberSprites[ptr].getWidth() / 2, y + frameImage.getHeight() / 2 - numberSprites[ptr].getHeight() / 2, anchor, 0);
    }
}
