/*
 * Keeps the level's movable and explosive pieces in six arrays built from the tile grid, and each
 * frame steps and draws them as small state machines. loadPieces turns tile codes into Piece
 * objects, then drawAll drives one update method per kind: walls, crates and mines fall, crates
 * roll off diagonally, and rocks, bonuses, mines and chain blocks explode over their neighbours.
 * The pieces share the GameScreen's tile grid and soldier list: falling and sliding pieces rewrite
 * tiles or kill soldiers, and explosions clear tiles and push neighbouring pieces into their
 * exploding state through markHit or direct state writes. State 0 means at rest and 111 takes a
 * piece out of play; no update method has a case for 111, and a state with no case is neither
 * drawn nor updated.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteBoard {
	/**
	 * Source of gameData (grid width, height and tile codes), which every cell lookup and bounds
	 * check here reads.
	 */
	private LittleSoldiersMidlet midlet;
	/**
	 * Screen that owns the camera offsets, tile and explosion images, the explosion sound, the
	 * soldier list and the tile get/set calls used by every update method.
	 */
	private GameScreen level;
	
	/**
	 * Live lengths of the arrays below. Before loadPieces runs, each must already hold how many
	 * tiles of its kind the grid contains; loadPieces then rebuilds them while filling the arrays.
	 */
	public int chainBlockCount;
	public int bonusCount;
	public int mineCount;
	public int rockCount;
	public int crateCount;
	public int wallCount;
	
	/**
	 * One array per piece kind. An array is only allocated when its count is above zero, and every
	 * loop and findPiece call is bounded by the count, so a kind with no pieces leaves its array
	 * unread.
	 */
	public Piece[] walls;
	public Piece[] crates;
	public Piece[] rocks;
	public Piece[] mines;
	public Piece[] bonuses;
	public Piece[] chainBlocks;

	/**
	 * Only stores references. Until loadPieces runs all counts are 0, so drawAll and markHit find
	 * and draw nothing.
	 */
	public SpriteBoard(LittleSoldiersMidlet midlet,GameScreen level) {
		this.midlet=midlet;
		this.level=level;
	}
	
	/**
	 * Converts a row-major index into cell coordinates and resets the piece to rest. The ternaries
	 * only special-case the first row, where % and / give the same answer anyway: with width 10,
	 * index 7 gives (7,0) and index 23 gives (3,2). The coordinates are stored as bytes.
	 */
	final void initPiece(Piece piece, byte type, int cellIndex) {
		piece.type=type;
		piece.cellX = (byte)(cellIndex>=midlet.gameData.width ?cellIndex%midlet.gameData.width : cellIndex);
		piece.cellY = (byte)(cellIndex>=midlet.gameData.width ?cellIndex/midlet.gameData.width : 0);
		piece.state=0;
		piece.frame=0;
		piece.offsetX=0;
		piece.offsetY=0;
	}
	
	/**
	 * Linear search of the first activeCount entries for a piece at rest (state 0) on the given
	 * cell, so pieces that are moving, exploding or removed are invisible to it. Returns the first
	 * matching index or -1, and never reads the array when activeCount is 0.
	 */
	final int findPiece(Piece[] list, int cellX,int cellY, int activeCount) {
		for (int i=0; i<activeCount; i++) {
			if (list[i].cellX==cellX && list[i].cellY==cellY && list[i].state==0) {
				return i; // Found at this index
			}
		}
		return -1;
	}
	
	/**
	 * Unlike findPiece, matches a crate in any state but 111, so a crate that is falling or
	 * sliding still blocks its cell in the checks made by updateCrate and moveDiagonal.
	 */
	final int findCrate(int cellX,int cellY) {
		for (int i=0; i<this.crateCount; i++) {
			if (this.crates[i].cellX==cellX && this.crates[i].cellY==cellY && this.crates[i].state!=111) {
				return i; // Found at this index
			}
		}
		return -1;
	}
	
	/**
	 * Same rule as findCrate: a mine in any state but 111 counts, including one that is falling or
	 * exploding.
	 */
	final int findMine(int cellX,int cellY) {
		for (int i=0; i<this.mineCount; i++) {
			if (this.mines[i].cellX==cellX && this.mines[i].cellY==cellY && this.mines[i].state!=111) {
				return i; // Found at this index
			}
		}
		return -1;
	}
	
	/**
	 * Called by loadPieces after the arrays are sized, so the counts can serve as write cursors
	 * during the rescan.
	 */
	final void resetCounts() {
		this.wallCount=0;
		this.crateCount=0;
		this.rockCount=0;
		this.mineCount=0;
		this.bonusCount=0;
		this.chainBlockCount=0;
	}
	
	/**
	 * Sizes each array from the counts as they stand, then rescans every tile and appends a Piece
	 * for each recognised code. The counts on entry must equal the number of matching tiles,
	 * because the second pass writes exactly one entry per matching tile.
	 */
	final void loadPieces() {
		if (this.wallCount>0) this.walls=new Piece[this.wallCount];
		if (this.crateCount>0) this.crates=new Piece[this.crateCount];
		if (this.rockCount>0) this.rocks=new Piece[this.rockCount];
		if (this.mineCount>0) this.mines=new Piece[this.mineCount];
		if (this.bonusCount>0) this.bonuses=new Piece[this.bonusCount];
		if (this.chainBlockCount>0) this.chainBlocks=new Piece[this.chainBlockCount];
		
		this.resetCounts();
		
		int cellX=0,cellY=0;
		// Tile codes map to kinds: 19-21 chain blocks, 22-23 bonuses, 24-26 and 30-32 walls, 27-28
		// mines, 29 rocks, 40 crates; any other code stays a plain tile. The code becomes the
		// piece type and later indexes level.tiles for drawing.
		for (int i=0; i<midlet.gameData.tiles.length; i++) {
			byte cType=0;
						
			if ( ((cType=midlet.gameData.tiles[i])>=19  && cType<22)){
				// chain blocks
				this.chainBlocks[this.chainBlockCount]=new Piece();
				this.initPiece(this.chainBlocks[this.chainBlockCount], cType,i);
				this.chainBlockCount++;	
			} else if ( ((cType >= 24 && cType < 27 )||  (cType >= 30 && cType <= 32))){
				// walls
				this.walls[this.wallCount]=new Piece();
				this.initPiece(this.walls[this.wallCount], cType,i);
				this.wallCount++;		
			} else if ((cType==22 || cType==23)){
				// Bonuses
				this.bonuses[this.bonusCount]=new Piece();
				this.initPiece(this.bonuses[this.bonusCount], cType,i);
				this.bonusCount++;	
			} else 	if ((cType==27 || cType==28)){
				 // mines
				this.mines[this.mineCount]=new Piece();
				this.initPiece(this.mines[this.mineCount], cType,i);
				this.mineCount++;	
			} else 	if ((cType==29)){
				 // rocks
				this.rocks[this.rockCount]=new Piece();
				this.initPiece(this.rocks[this.rockCount], cType,i);
				this.rockCount++;	
			} else 	if ((cType==40)){
				 // crates
				this.crates[this.crateCount]=new Piece();
				// Crates are the only kind taken out of the grid: their cell is rewritten with a
				// code under 12, so code 40 no longer appears there and the crate exists only as a
				// Piece, while the other kinds keep their code in the grid.
				this.initPiece(this.crates[this.crateCount], cType,i);
				this.crateCount++;	
				// the crate's cell gets a random tile below 12
				midlet.gameData.tiles[i]=(byte) LittleSoldiersMidlet.nextRandom(12);
			} 
	
		}
	}
	
	/**
	 * Triggers at most one piece on the cell. It tries chain blocks, bonuses, mines, rocks and
	 * crates in that order and returns after the first change. Chain blocks, bonuses and rocks
	 * must be at rest. A mine reacts in any state but 2 and 111, so a falling mine (state 3) is
	 * set off too. A crate is removed only while the selected soldier's state is 9 to 11;
	 * otherwise nothing happens.
	 */
	public final void markHit(int cellX,int cellY) {
		int pieceIndex=0;

		// Chain block state is 1
		if ( (pieceIndex=this.findPiece(chainBlocks, cellX,cellY, chainBlockCount))>=0 && chainBlocks[pieceIndex].state==0) {
			chainBlocks[pieceIndex].state=1;
			return;
		} 		
		// bonus state is 1
		if ( (pieceIndex=this.findPiece(bonuses, cellX,cellY, bonusCount))>=0 && bonuses[pieceIndex].state==0) {
			bonuses[pieceIndex].state=1;
			return;
		} 
		// Mine state is 1 unless its state is 2 or 111
		for (int i=0; i<mineCount; i++) {
			if (mines[i].cellX==cellX && mines[i].cellY==cellY && mines[i].state!=111 && mines[i].state!=2) {
				mines[i].state=1;
				return;
			}
		}
		// Rocks state is 1 
		if ( (pieceIndex=this.findPiece(rocks, cellX,cellY, rockCount))>=0 && rocks[pieceIndex].state==0) {
			rocks[pieceIndex].state=1;
			return;
		} 	
		// Crate state is 111 if the selected soldier's state is 9 to 11
		if (level.selectedSoldier>=0 &&  level.soldiers.soldiers[level.selectedSoldier].state>=9 && level.soldiers.soldiers[level.selectedSoldier].state<=11) {
			if ( (pieceIndex=this.findPiece(crates, cellX,cellY, crateCount))>=0 && crates[pieceIndex].state==0) {
				crates[pieceIndex].state=111;
				return;
			} 	
		}
	}
	

	/**
	 * Wall state machine, run once per frame from drawAll. State 0 draws the wall and starts a
	 * fall when the cell below is inside the grid, holds a code under 12, has no resting crate or
	 * wall and no soldier. State 3 animates the fall. States 6 and 7 slide the wall in sideways
	 * over 12 calls, then write it back into the grid.
	 */
	private void updateWall(Piece bPiece, Graphics g) {
    	switch (bPiece.state) {
    	case 0: 
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24, level.cameraY + bPiece.cellY*24, Graphics.LEFT | Graphics.TOP);
			// check if we can move down to an empty position
			if ((bPiece.cellY<midlet.gameData.height-1) &&  this.findPiece(crates, (byte)bPiece.cellX, (byte)(bPiece.cellY+1), crateCount)==-1 && this.findPiece(walls, bPiece.cellX, (bPiece.cellY+1), wallCount)==-1){
				// check that the cell below holds a tile below 12 and no soldier
				int temp=bPiece.cellX+(bPiece.cellY+1)*midlet.gameData.width;
				// temp is the row-major index of the cell below, the form findSoldierAt takes;
				// with width 10, a wall at (4,2) checks index 34.
				if (midlet.gameData.tiles[temp]<12 && level.soldiers.findSoldierAt(temp)==-1) {
					bPiece.state=3;// start descending
					// The grid holds the wall's code only while it rests: leaving a cell refills
					// it with a random code under 12, and the code is written back at the landing
					// cell.
					level.setTile(bPiece.cellX, bPiece.cellY,(byte) (LittleSoldiersMidlet.nextRandom(12)));
				}	
			}
			break;
		case 3:	
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24, level.cameraY + bPiece.cellY*24+bPiece.offsetY, Graphics.LEFT | Graphics.TOP);
			// Moves 2 pixels per call, so each cell takes 12 calls. cellY only advances once the
			// 24-pixel offset is complete, so during the animation the wall still occupies its
			// upper cell.
			if ( (bPiece.offsetY+=2)>=24) {
				bPiece.cellY++;
				bPiece.offsetY=0;
				// Carrying on checks only the grid and resting crates, not walls or soldiers. Each
				// completed step kills any soldier in the cell just reached.
				if ((bPiece.cellY<midlet.gameData.height-1) && level.getTile(bPiece.cellX, bPiece.cellY+1)< 12 && this.findPiece(crates, (byte)bPiece.cellX, (byte)(bPiece.cellY+1), crateCount)==-1){
					// continue descending
					level.soldiers.killSoldierAt(bPiece.cellX, (byte)(bPiece.cellY));
				}else {
					// stop descending
				
					level.setTile(bPiece.cellX, bPiece.cellY,bPiece.type);
					// Landing writes the wall code back, passes a hit to the piece below through
					// markHit and kills a soldier in the landing cell.
					bPiece.state=0; 
					this.markHit((byte)bPiece.cellX, (byte)(bPiece.cellY+1)); 
					level.soldiers.killSoldierAt(bPiece.cellX, (byte)(bPiece.cellY));
				}
			}
			break;
    	case 6:// slide in from the right
			// Drawn at cellX*24+24+offsetX, with offsetX running 0, -2, ... -24. The image starts
			// one cell to the right and reaches its own cell after 12 calls, when its code goes
			// into the grid.
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24+(24+bPiece.offsetX), level.cameraY + bPiece.cellY*24, Graphics.LEFT | Graphics.TOP);
			bPiece.offsetX-=2;
			if (bPiece.offsetX<=-24) {
				bPiece.state=0;
				bPiece.offsetX=0;
				level.setTile(bPiece.cellX, bPiece.cellY, (byte)bPiece.type);
				return;
			}
			break;	
    	case 7:// slide in from the left
			// Mirror of state 6: x is cellX*24-(24-offsetX), with offsetX rising from 0 to 24, so
			// the image enters from one cell to the left.
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24-((24-(bPiece.offsetX))), level.cameraY + bPiece.cellY*24, Graphics.LEFT | Graphics.TOP);
			bPiece.offsetX+=2;
			if (bPiece.offsetX>=24) {
				bPiece.state=0;
				bPiece.offsetX=0;
				level.setTile(bPiece.cellX, bPiece.cellY, (byte)bPiece.type);
				return;
			}
			break;	
		}		
    }
	
	/**
	 * Straight-fall half of the crate state machine. moveDiagonal handles states 2 and 3 on the
	 * same pieces, and neither method has a case for the other's states. State 0 draws the crate
	 * only when its 24-pixel cell overlaps the screen. It then starts a fall (state 1) when the
	 * cell below is inside the grid, has a code under 12 and holds no crate or mine in any state
	 * but 111.
	 */
	private void updateCrate(Piece bPiece, Graphics g, int tick) {
    	switch (bPiece.state) {
    	case 0: 
    		if (level.cameraX+bPiece.cellX*24 >-24 && level.cameraX+bPiece.cellX*24 <LittleSoldiersMidlet.screenWidth &&
    			(level.cameraY+bPiece.cellY*24 >-24 && level.cameraY+bPiece.cellY*24 <LittleSoldiersMidlet.screenHeight) ) {
    			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24, level.cameraY + bPiece.cellY*24, Graphics.LEFT | Graphics.TOP);
    		}
    		bPiece.offsetX=bPiece.offsetY=0;
    		bPiece.frame=0;
			// check if we can move down to an empty position
			if ((bPiece.cellY+1<midlet.gameData.height) &&  (level.getTile(bPiece.cellX, (byte)(bPiece.cellY+1))<12 && this.findCrate(bPiece.cellX, (byte)(bPiece.cellY+1))==-1 && this.findMine(bPiece.cellX, (byte)(bPiece.cellY+1))==-1) ){
				bPiece.state=1;// start descending
				level.soldiers.killSoldierAt(bPiece.cellX, (byte)(bPiece.cellY));
			}	
			break;
		case 1:	
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24, level.cameraY + bPiece.cellY*24+bPiece.offsetY, Graphics.LEFT | Graphics.TOP);
			// Uses the same 2-pixel, 12-call step as a wall. After each step, if the way stays
			// clear, a soldier in the next cell down is killed before the crate enters it.
			// Otherwise the crate rests, and if a cell lies below it inside the grid, that cell
			// receives markHit.
			if ( (bPiece.offsetY+=2)>=24) {
				bPiece.cellY++;
				bPiece.offsetY=0;
				if ((bPiece.cellY+1<midlet.gameData.height) && level.getTile(bPiece.cellX, (byte)(bPiece.cellY+1))< 12 && this.findCrate(bPiece.cellX, (byte)(bPiece.cellY+1))==-1 && this.findMine(bPiece.cellX, (byte)(bPiece.cellY+1))==-1){
					// continue descending
					level.soldiers.killSoldierAt(bPiece.cellX, (byte)(bPiece.cellY+1));
				}else if ((bPiece.cellY+1<midlet.gameData.height)) {
					// stop descending, hit the piece below
					this.markHit(bPiece.cellX, (bPiece.cellY+1)); 
					bPiece.state=0; 
				}else {
					bPiece.state=0;
				}
			}
			break;
    	}

	}
	
	
	/**
	 * Rolling half of the crate state machine. A resting crate whose cell below is blocked (code
	 * 12 or more, or any crate or mine) slides to the lower-left if that column is clear, else to
	 * the lower-right. A column is clear when its side and lower-side tiles are under 12 and none
	 * of its three cells, from the row above to the row below, holds a crate or mine.
	 */
	private void moveDiagonal(Piece bPiece, Graphics g, int tick) {
		int occ=0;
		switch (bPiece.state) {
    	case 0: 
    		bPiece.offsetX=bPiece.offsetY=0;
    		bPiece.frame=0;
			//Down left
			occ=0;
			// occ becomes the state of the crate below, or -1 if there is none. A crate below that
			// is falling or sliding (state above 0) makes this crate wait until it settles.
			if ((occ=this.findCrate(bPiece.cellX, (byte)(bPiece.cellY+1)))!=-1) occ=this.crates[occ].state;
			if (occ<=0){
				if (bPiece.cellY+1<midlet.gameData.height && (level.getTile(bPiece.cellX, (byte)(bPiece.cellY+1))>=12 ||  this.findCrate(bPiece.cellX, (byte)(bPiece.cellY+1))!=-1 || this.findMine(bPiece.cellX, (byte)(bPiece.cellY+1))!=-1)) {
					if (bPiece.cellX-1>=0 && level.getTile(bPiece.cellX-1, (byte)(bPiece.cellY+1))<12 && level.getTile(bPiece.cellX-1, (byte)(bPiece.cellY))<12 &&  this.findCrate(bPiece.cellX-1, (byte)(bPiece.cellY-1))==-1 &&
						this.findCrate(bPiece.cellX-1, (byte)(bPiece.cellY))==-1 && this.findCrate(bPiece.cellX-1, (byte)(bPiece.cellY+1))==-1 &&
						this.findMine(bPiece.cellX-1, bPiece.cellY-1)==-1 &&
						this.findMine(bPiece.cellX-1, bPiece.cellY)==-1 && 
						this.findMine(bPiece.cellX-1,bPiece.cellY+1)==-1){
							// descend to the lower left cell
							bPiece.cellX--;
							// The cell changes before the slide is drawn, so the new position
							// blocks other pieces at once and a soldier there is killed as the
							// slide starts. States 2 and 3 then draw backwards from it.
							bPiece.cellY++;
							bPiece.state=2;// slide down to the left
							level.soldiers.killSoldierAt(bPiece.cellX, (byte)(bPiece.cellY));
							return;
					}			
				}
			}
			//Down right
			if (occ<=0) {
				// Right is tried only when left was refused. The width check keeps the target
				// column inside the grid.
				if (bPiece.cellY+1<midlet.gameData.height && (level.getTile(bPiece.cellX, (byte)(bPiece.cellY+1))>=12 ||  this.findCrate(bPiece.cellX, (byte)(bPiece.cellY+1))!=-1 || this.findMine(bPiece.cellX, (byte)(bPiece.cellY+1))!=-1)){
					if (bPiece.cellY+1<midlet.gameData.height && bPiece.cellX+1<midlet.gameData.width && level.getTile(bPiece.cellX+1, (byte)(bPiece.cellY+1))<12  && level.getTile(bPiece.cellX+1, (byte)(bPiece.cellY))<12 &&  this.findCrate(bPiece.cellX+1, (byte)(bPiece.cellY-1))==-1 && this.findCrate(bPiece.cellX+1, (byte)(bPiece.cellY))==-1 && this.findCrate(bPiece.cellX+1, (byte)(bPiece.cellY+1))==-1 &&
							this.findMine(bPiece.cellX+1, bPiece.cellY-1)==-1 &&
							this.findMine(bPiece.cellX+1, bPiece.cellY)==-1 &&
							this.findMine(bPiece.cellX+1,bPiece.cellY+1)==-1 ){
							// descend to the lower right cell
							bPiece.cellX++;
							bPiece.cellY++;
							bPiece.state=3;// slide down to the right
							level.soldiers.killSoldierAt(bPiece.cellX, (byte)(bPiece.cellY));
							return;
					}	
				}
			}
		
			break;
		case 2:// slides left
			// Drawn at cellX*24+(24-offsetX), cellY*24-(24-offsetY), which starts over the old
			// cell. offsetX gains 4 per call, and the break holds offsetY at 0 until offsetX
			// reaches 24 on the sixth call. So the crate first moves sideways, then drops over
			// five more calls; on the eleventh call offsetY hits 24 and the crate rests.
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24+(24-bPiece.offsetX), level.cameraY + bPiece.cellY*24-(24-bPiece.offsetY), Graphics.LEFT | Graphics.TOP);
			if ( (bPiece.offsetX+=4)>=24){
				bPiece.offsetX=24;
			} else {
				break;
			}
			if ( (bPiece.offsetY+=4)>=24){
				bPiece.offsetX=bPiece.offsetY=0;
				bPiece.state=0;
				// check if there is a mine below us
				if (bPiece.cellY+1<midlet.gameData.height && this.findMine(bPiece.cellX, (bPiece.cellY+1))!=-1) {
					this.markHit(bPiece.cellX, (bPiece.cellY+1)); 
				}
			}
			break;
		case 3:// slides right
			// Mirror of case 2 for the lower-right slide: x starts at cellX*24-24, the old column,
			// and closes in as offsetX grows.
			g.drawImage(level.tiles[bPiece.type], level.cameraX + bPiece.cellX*24-((24-bPiece.offsetX)), level.cameraY + bPiece.cellY*24-(24-bPiece.offsetY), Graphics.LEFT | Graphics.TOP);
			if ( (bPiece.offsetX+=4)>=24){
				bPiece.offsetX=24;
			} else {
				break;
			}
			if ( (bPiece.offsetY+=4)>=24){
				bPiece.offsetX=bPiece.offsetY=0;
				bPiece.state=0;
				// check if there is a mine below us
				if (bPiece.cellY+1<midlet.gameData.height && this.findMine(bPiece.cellX, (bPiece.cellY+1))!=-1) {
					this.markHit(bPiece.cellX, (bPiece.cellY+1)); 
				}
			}
			break;
		}
  
	}
	
	/**
	 * Mine state machine. State 0 starts a fall when the cell below is inside the grid, has a code
	 * under 12 and no resting crate. State 3 drops one cell per 12 calls. When the way is blocked,
	 * the mine switches to state 1 and explodes in a plus shape. State 2 has no case here, and
	 * markHit leaves it alone.
	 */
	private void updateMine(Piece bRock, Graphics g, int tick) {
		switch (bRock.state) {
		case 0: 
			g.drawImage(level.tiles[bRock.type], level.cameraX + bRock.cellX*24, level.cameraY + bRock.cellY*24, Graphics.LEFT | Graphics.TOP);
			// check if we can move down to an empty position
			if ( (bRock.cellY<midlet.gameData.height-1) &&  level.getTile(bRock.cellX, (byte)(bRock.cellY+1))<12 &&
			this.findPiece(crates, (byte)bRock.cellX, (byte)(bRock.cellY+1), crateCount)==-1){
				// Unlike a wall, the mine moves its cellY down before animating, so state 3 draws
				// from cellY*24-24 back down to its new cell.
				level.setTile(bRock.cellX, bRock.cellY,(byte) (LittleSoldiersMidlet.nextRandom(12)));
				bRock.cellY++;
				bRock.state=3;
				bRock.offsetY=0;
			}
			break;
		case 1:// explode
			// The explosion image is drawn one cell up and to the left of the mine's cell.
			g.drawImage(level.smallExplosions[bRock.frame], level.cameraX + bRock.cellX*24-24, level.cameraY + bRock.cellY*24-24, Graphics.LEFT | Graphics.TOP);
			// frame advances only on even ticks and is drawn before it advances, so
			// smallExplosions is indexed 0 to 7. The first advance plays the sound, the advance to
			// 3 does the damage and the advance to 8 ends the blast.
			if ((tick % 2)==0) {
				if (bRock.frame++==0){
					System.out.println("it is 1");
					level.explosionSfx.playEffect();
				} else if (bRock.frame == 3) {
					// Damage covers the mine's cell and its four edge neighbours, not the
					// diagonals. Resting crates there are removed, and tiles with a code above 11
					// are cleared to 0 and passed to markHit, which can set off the piece on that
					// cell.
					int pTakeover=0;
					//centre
					if ((pTakeover=this.findPiece(crates, bRock.cellX, (byte)(bRock.cellY), this.crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if (level.getTile(bRock.cellX, bRock.cellY)>11) {
						level.setTile(bRock.cellX, bRock.cellY,0);
						this.markHit(bRock.cellX, (byte)(bRock.cellY));
					}
					//up-middle
					if ((pTakeover=this.findPiece(crates, bRock.cellX, (byte)(bRock.cellY-1), this.crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if (level.getTile(bRock.cellX, bRock.cellY-1)>11) {
						level.setTile(bRock.cellX, (byte)(bRock.cellY-1),0);	
						this.markHit(bRock.cellX, (byte)(bRock.cellY-1));
					}	
					//middle-left
					if ((pTakeover=this.findPiece(crates, (byte)(bRock.cellX-1), (byte)(bRock.cellY), this.crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if (level.getTile((byte)(bRock.cellX-1), (byte)(bRock.cellY))>11) {
						level.setTile((byte)(bRock.cellX-1), (byte)(bRock.cellY),0);	
						this.markHit((byte)(bRock.cellX-1), (byte)(bRock.cellY));
					}
					//middle-right
					if ((pTakeover=this.findPiece(crates, (byte)(bRock.cellX+1), (byte)(bRock.cellY), this.crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if (level.getTile((byte)(bRock.cellX+1), (byte)(bRock.cellY))>11) {
						level.setTile((byte)(bRock.cellX+1), (byte)(bRock.cellY),0);
						this.markHit((byte)(bRock.cellX+1), (byte)(bRock.cellY));
					}
					//down-middle
					if ((pTakeover=this.findPiece(crates, (byte)(bRock.cellX), (byte)(bRock.cellY+1), this.crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if (level.getTile((byte)(bRock.cellX), (byte)(bRock.cellY+1))>11) {
						level.setTile((byte)(bRock.cellX), (byte)(bRock.cellY+1),0);	
						this.markHit((byte)(bRock.cellX), (byte)(bRock.cellY+1));
					}
				}else if (bRock.frame>=8) {
					// After eight advances the mine leaves play (state 111), and soldiers in the
					// four edge neighbours are killed; its own cell is not included.
					bRock.offsetX=0;
					bRock.offsetY=0;
					bRock.frame=0;
					bRock.state=111;
					// wake all adjacent level cells, some may have become empty
					level.soldiers.killSoldierAt((byte)(bRock.cellX+1),(bRock.cellY));
					level.soldiers.killSoldierAt((byte)(bRock.cellX-1),(bRock.cellY));
					level.soldiers.killSoldierAt((bRock.cellX),(byte)(bRock.cellY+1));
					level.soldiers.killSoldierAt((bRock.cellX),(byte)(bRock.cellY-1));
				}
					
			}
			break;
		case 3:	
			g.drawImage(level.tiles[bRock.type], level.cameraX + bRock.cellX*24, level.cameraY + bRock.cellY*24-(24-bRock.offsetY), Graphics.LEFT | Graphics.TOP);
			if ( (bRock.offsetY+=2)>=24) {
				bRock.offsetY=0;
				// continue dropping
				if (bRock.cellY<midlet.gameData.height-1 && ( level.getTile(bRock.cellX, (byte)(bRock.cellY+1))<12 || level.getTile(bRock.cellX, (byte)(bRock.cellY+1))==39)) {
					int pTakeover=0;
					if ( (pTakeover = this.findPiece(crates, (byte)bRock.cellX, (byte)(bRock.cellY+1), crateCount))!=-1 && crates[pTakeover].state<=0){
						// wait while a crate lies below
						break;
					}
					// While falling, the mine carries its own code through the grid: the code is
					// written into the next cell and the cell it leaves is set to 0.
					level.setTile(bRock.cellX, (byte)(bRock.cellY+1),bRock.type);
					level.setTile(bRock.cellX, (byte)(bRock.cellY),0);
					bRock.cellY++;
					break;
				} 
				// stop descending and explode
				bRock.state=1;
				int explodingBomb=0;
				if ((explodingBomb=level.soldiers.findSoldierAt(bRock.cellX+(bRock.cellY)*midlet.gameData.width))>=0) level.soldiers.soldiers[explodingBomb].state=98;
			}
			break;
		}
	}
	
	/**
	 * Rock state machine for the rocks array. A rock rests in state 0 until markHit or a
	 * neighbouring rock sets state 1. In state 1, frame counts every third tick and offsetY serves
	 * as the debris counter. While offsetY is 0, a bigBooms image shows (index 0 for frames 0-2,
	 * then 1). Once frame 6 sets offsetY to 1, the debris animation takes over until the rock
	 * reaches state 2, which has no case and is no longer drawn.
	 */
	private void updateBomb(Piece bomb, Graphics g, int tick) {
		// A NullPointerException anywhere in the update is printed and the rest of that call is
		// skipped, so the rock keeps whatever state it had reached.
		try {
		switch (bomb.state) {
		case 0: 
			g.drawImage(level.tiles[bomb.type], level.cameraX + bomb.cellX*24, level.cameraY + bomb.cellY*24, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:// explode
			if (bomb.offsetY==0){
				g.drawImage(level.bigBooms[(bomb.frame<3 ? 0:1)], level.cameraX + bomb.cellX*24-24, level.cameraY + bomb.cellY*24-24, Graphics.LEFT | Graphics.TOP);
			}else {
				// Here offsetY runs from 1 to 41, giving 40 drawn frames. (offsetY-1)/10 picks
				// brownExplosions 0 to 4, and offsetY/3 pushes all nine copies over the 3x3 block
				// down by up to 13 pixels. At 41 the test fails and the rock moves to state 2.
				if ( bomb.offsetY++ <41) {
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24-24, level.cameraY + bomb.cellY*24-24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24-24, level.cameraY + bomb.cellY*24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24-24, level.cameraY + bomb.cellY*24+24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24, level.cameraY + bomb.cellY*24-24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24, level.cameraY + bomb.cellY*24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24, level.cameraY + bomb.cellY*24+24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24+24, level.cameraY + bomb.cellY*24-24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24+24, level.cameraY + bomb.cellY*24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
					g.drawImage(level.brownExplosions[(bomb.offsetY-1)/10], level.cameraX + bomb.cellX*24+24, level.cameraY + bomb.cellY*24+24+(bomb.offsetY/3), Graphics.LEFT | Graphics.TOP);
				}else {
					bomb.state=2;
				}
			}
			if ((tick % 3)==0) {
				// The first advance (frame 0 to 1) plays the sound and sets off every resting
				// piece in the eight surrounding cells: chain blocks, rocks, bonuses and mines go
				// to state 1, while crates and walls are removed with state 111. The rock's own
				// cell is not searched.
				if (bomb.frame++==0){
					System.out.println("it is 2");
					level.explosionSfx.playEffect();
					int pTakeover=0;
					//up-right
					if ((pTakeover=this.findPiece(chainBlocks, bomb.cellX+1, (byte)(bomb.cellY-1), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					if ((pTakeover=this.findPiece(chainBlocks, bomb.cellX+1, (bomb.cellY), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					if ((pTakeover=this.findPiece(chainBlocks, bomb.cellX+1, (byte)(bomb.cellY+1), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}

					//up-middle
					if ((pTakeover=this.findPiece(chainBlocks, bomb.cellX, (byte)(bomb.cellY-1), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					//Down-middle
					if ((pTakeover=this.findPiece(chainBlocks, (bomb.cellX), (byte)(bomb.cellY+1), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					//up-left
					if ((pTakeover=this.findPiece(chainBlocks, (byte)(bomb.cellX-1), (byte)(bomb.cellY-1), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					//middle-left
					if ((pTakeover=this.findPiece(chainBlocks, (byte)(bomb.cellX-1), (bomb.cellY), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					//down-left
					if ((pTakeover=this.findPiece(chainBlocks, (byte)(bomb.cellX-1), (byte)(bomb.cellY+1), chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
						chainBlocks[pTakeover].state=1;
					}
					/*
					 * 
					 *			Rocks
					 * 
					 *   
					 * 
					 * */
					//up-right
					if ((pTakeover=this.findPiece(rocks, (byte)(bomb.cellX+1), (byte)(bomb.cellY-1), rockCount))>=0 && rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//middle-right
					if ((pTakeover=this.findPiece(rocks, (bomb.cellX+1), (bomb.cellY), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//down-right
					if ((pTakeover=this.findPiece(rocks, (byte)(bomb.cellX+1), (byte)(bomb.cellY+1), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//up-middle
					if ((pTakeover=this.findPiece(rocks, (bomb.cellX), (byte)(bomb.cellY-1), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//Down-middle 
					if ((pTakeover=this.findPiece(rocks, (bomb.cellX), (byte)(bomb.cellY+1), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//up-left
					if ((pTakeover=this.findPiece(rocks, (byte)(bomb.cellX-1), (byte)(bomb.cellY-1), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//Left-middle  
					if ((pTakeover=this.findPiece(rocks, (byte)(bomb.cellX-1), (bomb.cellY), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					//down-left
					if ((pTakeover=this.findPiece(rocks, (byte)(bomb.cellX-1), (byte)(bomb.cellY+1), rockCount))>=0&& rocks[pTakeover].state==0) {
						rocks[pTakeover].state=1;
					}
					/*
					 * 
					 *			BONUSES
					 * 
					 *   
					 * 
					 * */
					//up-right
					if ((pTakeover=this.findPiece(bonuses, (byte)(bomb.cellX+1), (byte)(bomb.cellY-1), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//middle-right
					if ((pTakeover=this.findPiece(bonuses, (bomb.cellX+1), (bomb.cellY), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//down-right
					if ((pTakeover=this.findPiece(bonuses, (byte)(bomb.cellX+1), (byte)(bomb.cellY+1), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//up-middle
					if ((pTakeover=this.findPiece(bonuses, (bomb.cellX), (byte)(bomb.cellY-1), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//Down-middle 
					if ((pTakeover=this.findPiece(bonuses, (bomb.cellX), (byte)(bomb.cellY+1), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//up-left
					if ((pTakeover=this.findPiece(bonuses, (byte)(bomb.cellX-1), (byte)(bomb.cellY-1), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//Left-middle  
					if ((pTakeover=this.findPiece(bonuses, (byte)(bomb.cellX-1), (bomb.cellY), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					//down-left
					if ((pTakeover=this.findPiece(bonuses, (byte)(bomb.cellX-1), (byte)(bomb.cellY+1), bonusCount))>=0&& bonuses[pTakeover].state==0) {
						bonuses[pTakeover].state=1;
					}
					/*
					 * 
					 *			MINES
					 * 
					 *   
					 * 
					 * */
					//up-right
					if ((pTakeover=this.findPiece(mines, (byte)(bomb.cellX+1), (byte)(bomb.cellY-1), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//middle-right
					if ((pTakeover=this.findPiece(mines, (bomb.cellX+1), (bomb.cellY), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//down-right
					if ((pTakeover=this.findPiece(mines, (byte)(bomb.cellX+1), (byte)(bomb.cellY+1), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//up-middle
					if ((pTakeover=this.findPiece(mines, (bomb.cellX), (byte)(bomb.cellY-1), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//Down-middle 
					if ((pTakeover=this.findPiece(mines, (bomb.cellX), (byte)(bomb.cellY+1), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//up-left
					if ((pTakeover=this.findPiece(mines, (byte)(bomb.cellX-1), (byte)(bomb.cellY-1), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//Left-middle  
					if ((pTakeover=this.findPiece(mines, (byte)(bomb.cellX-1), (bomb.cellY), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					//down-left
					if ((pTakeover=this.findPiece(mines, (byte)(bomb.cellX-1), (byte)(bomb.cellY+1), mineCount))>=0&& mines[pTakeover].state==0) {
						mines[pTakeover].state=1;
					}
					/*
					 * 
					 *			Crates
					 * 
					 *   
					 * 
					 * */
					//up-right
					if ((pTakeover=this.findPiece(crates, (byte)(bomb.cellX+1), (byte)(bomb.cellY-1), crateCount))>=0&& crates[pTakeover].state==0) {
						crates[pTakeover].state=111;
					}
					//middle-right
					if ((pTakeover=this.findPiece(crates, (bomb.cellX+1), (bomb.cellY), crateCount))>=0&& crates[pTakeover].state==0) {
						crates[pTakeover].state=111;
					}
					//down-right
					if ((pTakeover=this.findPiece(crates, (byte)(bomb.cellX+1), (byte)(bomb.cellY+1), crateCount))>=0&& crates[pTakeover].state==0) {
						crates[pTakeover].state=111;	
					}
					//up-middle
					if ((pTakeover=this.findPiece(crates, (bomb.cellX), (byte)(bomb.cellY-1), crateCount))>=0&& crates[pTakeover].state==0) {
						crates[pTakeover].state=111;
					}
					//Down-middle 
					if ((pTakeover=this.findPiece(crates, (bomb.cellX), (byte)(bomb.cellY+1), crateCount))>=0&& crates[pTakeover].state==0) {
						crates[pTakeover].state=111;
							
					}
					//up-left
					if ((pTakeover=this.findPiece(crates, (byte)(bomb.cellX-1), (byte)(bomb.cellY-1), crateCount))>=0&& crates[pTakeover].state==0) {
						crates[pTakeover].state=111;	
					}
					//Left-middle  
					if ((pTakeover=this.findPiece(crates, (byte)(bomb.cellX-1), (bomb.cellY), crateCount))>=0 && crates[pTakeover].state==0) {
						crates[pTakeover].state=111;
					}
					//down-left
					if ((pTakeover=this.findPiece(crates, (byte)(bomb.cellX-1), (byte)(bomb.cellY+1), crateCount))>=0 && crates[pTakeover].state==0) {
						crates[pTakeover].state=111;
					}
					/*
					 * 
					 *			WALLS
					 * 
					 *   
					 * 
					 * */
					if ((pTakeover=this.findPiece(walls, bomb.cellX+1,bomb.cellY-1, wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;
					} 
					if ((pTakeover=this.findPiece(walls, bomb.cellX+1,bomb.cellY, wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;	
						
					}
					if ((pTakeover=this.findPiece(walls, bomb.cellX+1,(byte)(bomb.cellY+1), wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;
					}
					if ((pTakeover=this.findPiece(walls, bomb.cellX,bomb.cellY-1, wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;	
					}
					if ((pTakeover=this.findPiece(walls, bomb.cellX,(byte)(bomb.cellY+1), wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;	
					}
					if ((pTakeover=this.findPiece(walls, (byte)(bomb.cellX-1),bomb.cellY-1, wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;	
					}
					if ((pTakeover=this.findPiece(walls, (byte)(bomb.cellX-1),bomb.cellY, wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;	
					}
					if ((pTakeover=this.findPiece(walls, (byte)(bomb.cellX-1),(byte)(bomb.cellY+1), wallCount))>=0 && walls[pTakeover].state==0) {
						walls[pTakeover].state=111;	
					}
				}else if (bomb.frame==6) {
					bomb.offsetY=1;
					bomb.frame++;
					level.setTile(bomb.cellX, bomb.cellY,  0);
					level.setTile(bomb.cellX+1, bomb.cellY-1,  0);
					level.setTile(bomb.cellX+1, bomb.cellY,  0);
					level.setTile(bomb.cellX+1, bomb.cellY+1,  0);
					level.setTile(bomb.cellX, bomb.cellY-1,  0);
					level.setTile(bomb.cellX, bomb.cellY+1,  0);
					level.setTile(bomb.cellX-1, bomb.cellY-1,  0);
					level.setTile(bomb.cellX-1, bomb.cellY,  0);
					level.setTile(bomb.cellX-1, bomb.cellY+1,  0);
					level.soldiers.killSoldierAt((bomb.cellX+1), (bomb.cellY-1));
					level.soldiers.killSoldierAt((bomb.cellX+1), (bomb.cellY));
					level.soldiers.killSoldierAt((bomb.cellX+1), (bomb.cellY+1));
					level.soldiers.killSoldierAt((bomb.cellX), (bomb.cellY-1));
					level.soldiers.killSoldierAt((bomb.cellX), (bomb.cellY+1));
					level.soldiers.killSoldierAt((bomb.cellX-1), (bomb.cellY-1));
					level.soldiers.killSoldierAt((bomb.cellX-1), (bomb.cellY));
					level.soldiers.killSoldierAt((bomb.cellX-1), (bomb.cellY+1));
				}
					
			}
			break;
		}
		}
		catch (NullPointerException nullE) {
			nullE.printStackTrace();
		}
	}
	
	/**
	 * Bonus state machine. It uses the same timing as the mine explosion (frame advances on even
	 * ticks, damage at 3, end at 8), but a bonus never moves, and its plus-shaped blast removes
	 * resting walls as well as crates before clearing tiles above 11 and calling markHit.
	 */
	private void updateBlast(Piece bBlast, Graphics g, int tick) {
		switch (bBlast.state) {
		
		case 0: 
			// Resetting frame while at rest makes the explosion start from image 0 whenever
			// markHit switches the bonus to state 1.
			bBlast.frame=0;
			g.drawImage(level.tiles[bBlast.type], level.cameraX + bBlast.cellX*24, level.cameraY + bBlast.cellY*24, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:// explode
			g.drawImage(level.smallExplosions[bBlast.frame], level.cameraX + bBlast.cellX*24-24, level.cameraY + bBlast.cellY*24-24, Graphics.LEFT | Graphics.TOP);
			if ((tick % 2)==0) {
				if (bBlast.frame++==0){
					System.out.println("it is 3");
					level.explosionSfx.playEffect();
				} else if (bBlast.frame == 3) {
					int pTakeover=0;
					//centre
					if ( (pTakeover=this.findPiece(crates, bBlast.cellX, (byte)(bBlast.cellY), crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					// findPiece only returns resting walls, so a wall in the middle of a fall or
					// slide survives the blast.
					if ( (pTakeover=this.findPiece(walls, bBlast.cellX, (byte)(bBlast.cellY), wallCount))!=-1) {
						walls[pTakeover].state=111;
					}
					if (level.getTile(bBlast.cellX, bBlast.cellY)>11) {
						level.setTile(bBlast.cellX, bBlast.cellY,0);
						this.markHit(bBlast.cellX, (bBlast.cellY));
					}
					//up-middle
					if ( (pTakeover=this.findPiece(crates, bBlast.cellX, (byte)(bBlast.cellY-1), crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if ( (pTakeover=this.findPiece(walls, bBlast.cellX, (byte)(bBlast.cellY-1), wallCount))!=-1) {
						walls[pTakeover].state=111;
					}
					if (level.getTile(bBlast.cellX, (byte)(bBlast.cellY-1))>11) {
						level.setTile(bBlast.cellX,(byte)(bBlast.cellY-1),0);	
						this.markHit(bBlast.cellX,(byte)(bBlast.cellY-1));
					}	
					//middle-left
					if ( (pTakeover=this.findPiece(crates, (byte)(bBlast.cellX-1), (byte)(bBlast.cellY), crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if ( (pTakeover=this.findPiece(walls, (byte)(bBlast.cellX-1), (byte)(bBlast.cellY), wallCount))!=-1) {
						walls[pTakeover].state=111;
					}
					if (level.getTile((byte)(bBlast.cellX-1), (byte)(bBlast.cellY))>11) {
						level.setTile((byte)(bBlast.cellX-1), (byte)(bBlast.cellY),0);	
						this.markHit((byte)(bBlast.cellX-1), (byte)(bBlast.cellY));
					}
					//middle-right
					if ( (pTakeover=this.findPiece(crates, (byte)(bBlast.cellX+1), (byte)(bBlast.cellY), crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if ( (pTakeover=this.findPiece(walls, (byte)(bBlast.cellX+1), (byte)(bBlast.cellY), wallCount))!=-1) {
						walls[pTakeover].state=111;
					}
					if (level.getTile((byte)(bBlast.cellX+1), (bBlast.cellY))>11) {
						level.setTile((byte)(bBlast.cellX+1), (bBlast.cellY),0);
						this.markHit((byte)(bBlast.cellX+1), (bBlast.cellY));
					}
					//down-middle
					if ( (pTakeover=this.findPiece(crates, (byte)(bBlast.cellX), (byte)(bBlast.cellY+1), crateCount))!=-1) {
						crates[pTakeover].state=111;
					}
					if ( (pTakeover=this.findPiece(walls, (byte)(bBlast.cellX), (byte)(bBlast.cellY+1), wallCount))!=-1) {
						walls[pTakeover].state=111;
					}
					if (level.getTile((byte)(bBlast.cellX), (byte)(bBlast.cellY+1))>11) {
						level.setTile((bBlast.cellX), (byte)(bBlast.cellY+1),0);	
						this.markHit((bBlast.cellX), (byte)(bBlast.cellY+1));
					}
				}else if (bBlast.frame>=8) {
					bBlast.offsetX=0;
					bBlast.offsetY=0;
					bBlast.frame=0;
					bBlast.state=111;
					level.soldiers.killSoldierAt(bBlast.cellX+1,(bBlast.cellY));
					level.soldiers.killSoldierAt(bBlast.cellX-1,(bBlast.cellY));
					level.soldiers.killSoldierAt(bBlast.cellX,(byte)(bBlast.cellY+1));
					level.soldiers.killSoldierAt(bBlast.cellX,(byte)(bBlast.cellY-1));
				}
			}
			break;
		}
	}
	
	/**
	 * Chain block state machine. At rest, the block is drawn only when its cell overlaps the
	 * screen. In state 1, frame advances on every call regardless of tick. The first call plays
	 * the sound and refills the block's grid cell with a code under 12. The call that reaches
	 * frame 4 sets off resting chain blocks to the right, left, below and above. The next call
	 * moves the block to state 2, where it is no longer drawn. chainExplosions is indexed 0 to 4
	 * and drawn 12 pixels up and to the left.
	 */
	private void updateChainBlock(Piece flash, Graphics g, int tick) {
		int pTakeover=0;
		switch (flash.state) {
    	case 0: 
			if (level.cameraX+flash.cellX*24 >-24 && level.cameraX+flash.cellX*24 <LittleSoldiersMidlet.screenWidth &&
	    			(level.cameraY+flash.cellY*24 >-24 && level.cameraY+flash.cellY*24 <LittleSoldiersMidlet.screenHeight) ) {
	    			g.drawImage(level.tiles[flash.type], level.cameraX + flash.cellX*24, level.cameraY + flash.cellY*24, Graphics.LEFT | Graphics.TOP);
	    	}
			break;
		case 1:// explode
			g.drawImage(level.chainExplosions[flash.frame], level.cameraX + flash.cellX*24-12, level.cameraY + flash.cellY*24-12, Graphics.LEFT | Graphics.TOP);
			if (flash.frame++==0) {
				System.out.println("it is 4");
				level.explosionSfx.playEffect();
				level.setTile(flash.cellX, flash.cellY,(byte) LittleSoldiersMidlet.nextRandom(12));
			}
			// A neighbour later in the array starts its own explosion in this same drawAll pass,
			// while one earlier in the array starts on the next call.
			if (flash.frame==4) {
				// set off the four neighbouring chain blocks
				 if ((pTakeover=this.findPiece(chainBlocks, flash.cellX+1, flash.cellY, chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
					chainBlocks[pTakeover].state=1;
				}
				 
				 if ((pTakeover=this.findPiece(chainBlocks, flash.cellX-1, flash.cellY, chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
					chainBlocks[pTakeover].state=1;
				}
				 
				 if ((pTakeover=this.findPiece(chainBlocks, flash.cellX, flash.cellY+1, chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
					chainBlocks[pTakeover].state=1;
				}
				 
				 if ((pTakeover=this.findPiece(chainBlocks, flash.cellX, flash.cellY-1, chainBlockCount))>=0 && chainBlocks[pTakeover].state==0) {
					chainBlocks[pTakeover].state=1;
					break;
				}
			 }else if (flash.frame>=5) {
					flash.frame=0;
					flash.state=2;
			 }
 			break;
    	}
	}

	/**
	 * Runs one frame for every piece in a fixed order: walls, rocks, bonuses, chain blocks,
	 * straight crate falls, mines, then crate rolls. A piece triggered by an earlier group reacts
	 * in the same pass; one triggered by a later group waits for the next call.
	 */
	final void drawAll( Graphics g, int tick) {

		// Walls and crates are walked from last to first. Pieces were loaded in row-major tile
		// order, so later entries began in lower rows. A wall below that starts falling is no
		// longer at rest, so findPiece lets the wall above it start in the same pass.
		for (int i=this.wallCount-1; i>=0; --i) {
			this.updateWall(this.walls[i], g); 
		}
		// Rocks next
		for (int i=0; i< this.rockCount; ++i) {
			this.updateBomb(this.rocks[i],g,tick); 
		}
		//BONUSES 
		for (int i=0; i<this.bonusCount; ++i) {
			this.updateBlast(this.bonuses[i],g,tick); 	
		}		
		//Chain blocks
		for (int i=0; i< this.chainBlockCount; ++i) {
			this.updateChainBlock(this.chainBlocks[i],g,tick); 	
		}
		//Crates
		for (int i=this.crateCount-1; i>=0; --i) {
			this.updateCrate(this.crates[i],g,tick); 	
		}
		//Mines
		for (int i=0; i< this.mineCount; ++i) {
			this.updateMine(this.mines[i],g,tick); 
		}			
		//Crates
		for (int i=this.crateCount-1; i>=0; --i) {
			this.moveDiagonal(this.crates[i],g,tick); 
		}	
	}
}
