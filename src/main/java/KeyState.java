/**
 * Turns raw key codes, written into the public fields from outside, into edge-triggered presses.
 * Each is*Pressed call both reports a press and updates its held flag.
 */
public final class KeyState {

	public KeyState() {
		// All held flags start true, so a key already down when this object is made is not
		// reported as a new press.
		reset(true);
	}

	/**
	 * With true, keys still down are swallowed until released. Direction and fire codes are
	 * cleared, but keyCode is kept, so isKeyDown can still return true right after a reset.
	 */
	public final void reset(boolean flag) {
		softLeftHeld = flag;
		softRightHeld = flag;
		fireHeld = flag;
		upHeld = flag;
		downHeld = flag;
		leftHeld = flag;
		rightHeld = flag;
		fireKey = 0;
		leftKey = 0;
		upKey = 0;
		rightKey = 0;
		downKey = 0;
	}

	final boolean isKeyDown() {
		if (keyCode != 0)
			return true;
		else
			return false;
	}

	/**
	 * True only on the first call that sees the code. Later calls return false until the code goes
	 * away, so poll each method once per frame.
	 */
	final boolean isLeftSoftPressed() {
		boolean flag = false;
		if (keyCode == -6) {
			if (!softLeftHeld)
				flag = true;
			softLeftHeld = true;
		} else {
			softLeftHeld = false;
		}
		return flag;
	}

	final boolean isRightSoftPressed() {
		boolean flag = false;
		if (keyCode == -7) {
			if (!softRightHeld)
				flag = true;
			softRightHeld = true;
		} else {
			softRightHeld = false;
		}
		return flag;
	}

	final boolean isFirePressed() {
		boolean flag = false;
		// Fire and the directions read their own fields rather than keyCode. Either of two codes
		// counts as a press.
		if (fireKey == -5 || fireKey == 53) {
			if (!fireHeld)
				flag = true;
			fireHeld = true;
		} else {
			fireHeld = false;
		}
		return flag;
	}

	final boolean isLeftPressed() {
		boolean flag = false;
		if (leftKey == -3 || leftKey == 52) {
			if (!leftHeld)
				flag = true;
			leftHeld = true;
		} else {
			leftHeld = false;
		}
		return flag;
	}

	final boolean isRightPressed() {
		boolean flag = false;
		if (rightKey == -4 || rightKey == 54) {
			if (!rightHeld)
				flag = true;
			rightHeld = true;
		} else {
			rightHeld = false;
		}
		return flag;
	}

	final boolean isUpPressed() {
		boolean flag = false;
		if (upKey == -1 || upKey == 50) {
			if (!upHeld)
				flag = true;
			upHeld = true;
		} else {
			upHeld = false;
		}
		return flag;
	}

	final boolean isDownPressed() {
		boolean flag = false;
		if (downKey == -2 || downKey == 56) {
			if (!downHeld)
				flag = true;
			downHeld = true;
		} else {
			downHeld = false;
		}
		return flag;
	}

	/**
	 * Only one direction adds speed per call, in the order left, right, up, down. Pressing the
	 * opposite way first snaps speed to 0. Holding left gives -1, -2, ... -9 from 2 added and 1 of
	 * friction per call, then alternates between -10 and -9.
	 */
	final void applyInput(PlayerState playerstate) {
		if (leftKey == -3 || leftKey == 52) {
			if (playerstate.pointerSpeedX > 0)
				playerstate.pointerSpeedX = 0;
			else if (playerstate.pointerSpeedX > -10)
				playerstate.pointerSpeedX -= 2;
		} else if (rightKey == -4 || rightKey == 54) {
			if (playerstate.pointerSpeedX < 0)
				playerstate.pointerSpeedX = 0;
			else if (playerstate.pointerSpeedX < 10)
				playerstate.pointerSpeedX += 2;
		} else if (upKey == -1 || upKey == 50) {
			if (playerstate.pointerSpeedY > 0) {
				playerstate.pointerSpeedY = 0;
			} else if (playerstate.pointerSpeedY > -10) {
				playerstate.pointerSpeedY -= 2;
			}
		} else if (downKey == -2 || downKey == 56) {
			if (playerstate.pointerSpeedY < 0) {
				playerstate.pointerSpeedY = 0;
			} else if (playerstate.pointerSpeedY < 10) {
				playerstate.pointerSpeedY += 2;
			}
		}
		// Friction moves each speed one step toward zero and never past it, so with no key held
		// the speed decays to 0.
		if (playerstate.pointerSpeedX > 0)
			playerstate.pointerSpeedX--;
		if (playerstate.pointerSpeedX < 0)
			playerstate.pointerSpeedX++;
		if (playerstate.pointerSpeedY > 0)
			playerstate.pointerSpeedY--;
		if (playerstate.pointerSpeedY < 0)
			playerstate.pointerSpeedY++;
		playerstate.pointerX += playerstate.pointerSpeedX;
		playerstate.pointerY += playerstate.pointerSpeedY;
	}

	/**
	 * Four number keys map to slots 0 to 3. Any other code, including 0 for no key, gives -1.
	 */
	final int keyToSlot() {
		byte byte0;
		switch (keyCode) {
		default:
			byte0 = -1;
			break;

		case 49: // '1'
			byte0 = 0;
			break;

		case 51: // '3'
			byte0 = 1;
			break;

		case 55: // '7'
			byte0 = 2;
			break;

		case 57: // '9'
			byte0 = 3;
			break;

		}
		return byte0;
	}

	private boolean softLeftHeld;
	private boolean softRightHeld;
	private boolean fireHeld;
	private boolean upHeld;
	private boolean rightHeld;
	private boolean leftHeld;
	private boolean downHeld;
	public int fireKey;
	public int leftKey;
	public int upKey;
	public int rightKey;
	public int downKey;
	public int keyCode;
}
