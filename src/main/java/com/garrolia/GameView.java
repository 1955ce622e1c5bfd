package com.garrolia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The board and the game. The activity's worker thread calls gameLogic once per tick; touches and
 * shakes come from the UI thread, so everything that reads or changes the game is synchronized.
 * The board is an 11x11 grid drawn in the left square of the design space, the dice, seats and
 * messages to its right.
 */
public class GameView extends View {

    /** Seat colours: 0 black, 1 yellow, 2 green, 3 red. */
    static final int[] SEAT_COLORS = {0xFF202020, 0xFFF0C000, 0xFF20A040, 0xFFD02020};

    /** A pawn's place: HOME, 0..39 steps along the track from its seat's start field, or GOAL..LAST. */
    static final int HOME = -1;
    static final int GOAL = 40;
    static final int LAST = 43;
    static final int NO_MOVE = -2;

    // What is under way
    static final int PHASE_THROW = 0; // the seat to move is to throw
    static final int PHASE_ROLL = 1; // the dice is rolling
    static final int PHASE_CHOOSE = 2; // a pawn is to be chosen
    static final int PHASE_MOVE = 3; // a pawn steps along
    static final int PHASE_OVER = 4; // the ranking is shown

    // Ticks of the activity's worker thread (81 ms)
    private static final int PAUSE_TICKS = 6;
    private static final int ROLL_TICKS = 5;
    private static final int MESSAGE_TICKS = 20;

    /** A shake: the acceleration differs from gravity by more than this, in m/s^2. */
    private static final float SHAKE = 8f;

    // Seat 0's quarter of the board on the 11x11 grid: its ten track fields from its start
    // field, its home and its goal. Each other seat's quarter is this one turned a quarter clockwise
    // per seat.
    private static final int[][] TRACK0 = {{0, 4}, {1, 4}, {2, 4}, {3, 4}, {4, 4}, {4, 3}, {4, 2}, {4, 1}, {4, 0}, {5, 0}};
    private static final int[][] HOME0 = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
    private static final int[][] GOAL0 = {{1, 5}, {2, 5}, {3, 5}, {4, 5}};
    /** The spots of each face of the dice: bit n is spot n of a 3x3 grid, row by row. */
    private static final int[] PIPS = {0, 16, 68, 84, 325, 341, 365};

    protected final MainActivity activity;
    private final int screenWidth;
    private final int screenHeight;
    private float cell;
    private RectF boardRect;
    private RectF diceRect;
    private Paint paint;
    Random random;
    private Bitmap boardBitmap;
    private Bitmap diceBitmap;
    /** Quarter turns clockwise of the drawn board. */
    int boardTurns;

    // The game, as saveData writes it
    int[] type = new int[4];
    String[] name = new String[4];
    int[][] pawn = new int[4][4];
    int[] place = new int[4]; // finishing place, 0 while the seat plays
    int finished;
    int turn;
    int dice;
    int throwCount;
    int phase;
    int wait;
    int movePawn;
    int moveTarget;
    boolean[] movable = new boolean[4];
    String message;
    String status = "";
    String notice = "";

    public GameView(MainActivity activity, int screenWidth, int screenHeight) {
        super(activity);
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void initGameView() {
        cell = screenHeight / 11f;
        float diceX = (screenHeight + screenWidth) / 2f;
        boardRect = new RectF(0, 0, screenHeight, screenHeight);
        diceRect = new RectF(diceX - cell, cell, diceX + cell, 3 * cell);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        random = new Random();
    }

    public void initGameGraphics0() {
        boardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board);
    }

    public void initGameGraphics1() {
        diceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dice);
    }

    public void releaseGameGraphics() {
        if (boardBitmap != null) boardBitmap.recycle();
        if (diceBitmap != null) diceBitmap.recycle();
        boardBitmap = null;
        diceBitmap = null;
    }

    public void releaseGameResources() {
        paint = null;
        random = null;
    }

    /** A fresh game from the seats, names and rules that the activity holds. */
    public synchronized void initGame() {
        for (int s = 0; s < 4; s++) {
            type[s] = activity.settingsPlayerType[s];
            name[s] = activity.settingsPlayerName[s];
            place[s] = 0;
            for (int i = 0; i < 4; i++) {
                pawn[s][i] = (i == 0 && type[s] != 0 && rule(3)) ? 0 : HOME;
            }
        }
        finished = 0;
        dice = 0;
        message = null;
        turn = nextSeat(3);
        beginTurn();
    }

    public synchronized void saveData(DataOutputStream dos) throws IOException {
        for (int s = 0; s < 4; s++) {
            dos.writeInt(type[s]);
            dos.writeUTF(name[s]);
            for (int i = 0; i < 4; i++) dos.writeInt(pawn[s][i]);
            dos.writeInt(place[s]);
        }
        for (int i = 0; i < 4; i++) dos.writeBoolean(movable[i]);
        dos.writeInt(finished);
        dos.writeInt(turn);
        dos.writeInt(dice);
        dos.writeInt(throwCount);
        dos.writeInt(phase);
        dos.writeInt(wait);
        dos.writeInt(movePawn);
        dos.writeInt(moveTarget);
        dos.writeBoolean(message != null);
        if (message != null) dos.writeUTF(message);
        dos.writeUTF(status);
        dos.writeUTF(notice);
    }

    public synchronized void loadData(DataInputStream dis) throws IOException {
        for (int s = 0; s < 4; s++) {
            type[s] = dis.readInt();
            name[s] = dis.readUTF();
            for (int i = 0; i < 4; i++) pawn[s][i] = dis.readInt();
            place[s] = dis.readInt();
        }
        for (int i = 0; i < 4; i++) movable[i] = dis.readBoolean();
        finished = dis.readInt();
        turn = dis.readInt();
        dice = dis.readInt();
        throwCount = dis.readInt();
        phase = dis.readInt();
        wait = dis.readInt();
        movePawn = dis.readInt();
        moveTarget = dis.readInt();
        message = dis.readBoolean() ? dis.readUTF() : null;
        status = dis.readUTF();
        notice = dis.readUTF();
    }

    /** With board rotation on, the seat to move sits at the bottom, where seat 3 sits unturned. */
    public void setRotation() {
        boardTurns = activity.optionsBoardRotation ? (7 - turn) % 4 : 0;
        postInvalidate();
    }

    /** One worker tick. */
    public synchronized void gameLogic() {
        if (message != null) {
            if (activity.optionsAutoMessages && ++wait > MESSAGE_TICKS) {
                message = null;
                wait = 0;
            }
        } else if (phase == PHASE_THROW) {
            if ((type[turn] == 2 || activity.optionsAutoDice) && ++wait > pause()) throwDice();
        } else if (phase == PHASE_ROLL) {
            dice = 1 + random.nextInt(6);
            if (++wait > ROLL_TICKS) rolled();
        } else if (phase == PHASE_CHOOSE) {
            if (type[turn] == 2 && ++wait > pause()) move(choose());
        } else if (phase == PHASE_MOVE) {
            pawn[turn][movePawn]++;
            activity.startMoveSound();
            if (pawn[turn][movePawn] == moveTarget) arrive();
        }
        postInvalidate();
    }

    /** A shake throws the dice when a human is to throw. */
    public synchronized void accelerometer(float x, float y, float z) {
        if (Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > SHAKE) humanThrow();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touch(event.getX() * screenWidth / getWidth(), event.getY() * screenHeight / getHeight());
        }
        return true;
    }

    /** A touch in design units: it dismisses a message, throws the dice or chooses a pawn. */
    synchronized void touch(float x, float y) {
        if (message != null) {
            message = null;
            wait = 0;
        } else if (diceRect.contains(x, y)) {
            humanThrow();
        } else if (phase == PHASE_CHOOSE && type[turn] == 1) {
            for (int i = 0; i < 4; i++) {
                float[] p = point(turn, i);
                if (movable[i] && Math.hypot(p[0] - x, p[1] - y) < cell / 2) {
                    move(i);
                    return;
                }
            }
        }
    }

    private void humanThrow() {
        if (message == null && phase == PHASE_THROW && type[turn] == 1) throwDice();
    }

    private int pause() {
        return (type[turn] == 2 && activity.optionsSkipRivalMoves) ? 0 : PAUSE_TICKS;
    }

    private boolean rule(int n) {
        return activity.optionsAdditionalRules[n];
    }

    // Rules

    /** The track field, counted from seat 0's start field, of a place of seat s; -1 off the track. */
    static int field(int s, int place) {
        return (place < 0 || place >= GOAL) ? -1 : (10 * s + place) % 40;
    }

    /** How many of seat s's pawns stand on a track field. */
    private int countOnField(int s, int field) {
        int count = 0;
        for (int i = 0; i < 4; i++) if (field(s, pawn[s][i]) == field && field >= 0) count++;
        return count;
    }

    /** With the blockade rule, two pawns of one colour on a field that nobody may pass or land on. */
    private boolean blockade(int field) {
        for (int s = 0; s < 4 && rule(4); s++) if (countOnField(s, field) == 2) return true;
        return false;
    }

    private boolean ownPawnAt(int s, int place) {
        for (int i = 0; i < 4; i++) if (pawn[s][i] == place) return true;
        return false;
    }

    /** Where pawn i of seat s gets to with a throw of d, or NO_MOVE. */
    int target(int s, int i, int d) {
        int from = pawn[s][i];
        int to = (from == HOME) ? (d == 6 ? 0 : NO_MOVE) : from + d;
        if (to < 0 || to > LAST) return NO_MOVE;
        for (int p = from + 1; p < to; p++) {
            // jumping is stored inverted: true means pawns may not pass others in the goal
            if (p < GOAL ? blockade(field(s, p)) : (rule(1) && ownPawnAt(s, p))) return NO_MOVE;
        }
        if (to >= GOAL) return ownPawnAt(s, to) ? NO_MOVE : to;
        int field = field(s, to);
        int own = countOnField(s, field);
        return (!blockade(field) && (own == 0 || own == 1 && rule(4))) ? to : NO_MOVE;
    }

    /** Whether a pawn of seat s that reaches place `to` sends a rival home. */
    boolean kicks(int s, int to) {
        for (int r = 0; r < 4; r++) if (r != s && countOnField(r, field(s, to)) > 0) return true;
        return false;
    }

    /** The pawns of seat s that may move with d; with the forced kick rule only kicking ones when there are. */
    boolean[] movable(int s, int d) {
        boolean[] result = new boolean[4];
        boolean kick = false;
        for (int i = 0; i < 4; i++) {
            int to = target(s, i, d);
            result[i] = to != NO_MOVE;
            kick |= result[i] && kicks(s, to);
        }
        for (int i = 0; i < 4 && kick && rule(2); i++) result[i] &= kicks(s, target(s, i, d));
        return result;
    }

    private static boolean any(boolean[] values) {
        for (boolean value : values) if (value) return true;
        return false;
    }

    /** No pawn of seat s could move with anything but a 6. */
    boolean couldNotMove(int s) {
        for (int d = 1; d < 6; d++) if (any(movable(s, d))) return false;
        return true;
    }

    // Turns

    private int nextSeat(int s) {
        int n = 0;
        do {
            s = (s + 1) % 4;
        } while ((type[s] == 0 || place[s] != 0) && ++n < 4);
        return s;
    }

    private void beginTurn() {
        throwCount = 0;
        phase = PHASE_THROW;
        wait = 0;
        status = activity.getString(R.string.game_throw_text, name[turn]);
        setRotation();
    }

    private void nextTurn() {
        int next = nextSeat(turn);
        if (next <= turn) activity.showInGameIntestitial();
        turn = next;
        beginTurn();
    }

    void throwDice() {
        activity.startThrowSound();
        phase = PHASE_ROLL;
        wait = 0;
    }

    /** The dice has come to rest: a move, another throw, or the next seat. */
    void rolled() {
        dice = 1 + random.nextInt(6);
        throwCount++;
        activity.startDiceSound();
        movable = movable(turn, dice);
        if (any(movable)) {
            phase = PHASE_CHOOSE;
            wait = 0;
            status = activity.getString(R.string.game_choose_text, name[turn]);
            return;
        }
        activity.startBrokenSound();
        notice = activity.getString(R.string.game_no_move_text, name[turn]);
        if (dice == 6 || rule(0) && throwCount < 3 && couldNotMove(turn)) {
            phase = PHASE_THROW;
            wait = 0;
        } else {
            nextTurn();
        }
    }

    /** The computer's choice: a kick first, then the goal, then a new pawn, then the pawn furthest on. */
    private int choose() {
        int best = 0;
        int bestScore = -1;
        for (int i = 0; i < 4; i++) {
            int to = target(turn, i, dice);
            int score = to + (kicks(turn, to) ? 200 : 0) + (to >= GOAL ? 100 : 0) + (pawn[turn][i] == HOME ? 50 : 0);
            if (movable[i] && score > bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return best;
    }

    void move(int i) {
        movePawn = i;
        moveTarget = target(turn, i, dice);
        movable = new boolean[4];
        notice = "";
        if (pawn[turn][i] == HOME) {
            activity.startInsertSound();
            pawn[turn][i] = 0;
            arrive();
        } else if (type[turn] == 2 && activity.optionsSkipRivalMoves) {
            pawn[turn][i] = moveTarget;
            arrive();
        } else {
            phase = PHASE_MOVE;
        }
    }

    private void arrive() {
        int field = field(turn, moveTarget);
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < 4 && r != turn; i++) {
                if (field >= 0 && field(r, pawn[r][i]) == field) {
                    pawn[r][i] = HOME;
                    activity.startKickedSound();
                    showMessage(activity.getString(R.string.game_kick_text, name[turn], name[r]));
                }
            }
        }
        boolean home = true;
        for (int i = 0; i < 4; i++) home &= pawn[turn][i] >= GOAL;
        if (home) {
            place[turn] = ++finished;
            showMessage(activity.getString(R.string.game_finished_text, name[turn], place[turn]));
        }
        int playing = 0;
        for (int s = 0; s < 4; s++) if (type[s] != 0 && place[s] == 0) playing++;
        if (playing < 2) {
            gameOver();
        } else if (dice == 6 && !home) {
            beginTurn();
        } else {
            nextTurn();
        }
    }

    private void showMessage(String text) {
        message = text;
        wait = 0;
    }

    private void gameOver() {
        for (int s = 0; s < 4; s++) if (type[s] != 0 && place[s] == 0) place[s] = ++finished;
        phase = PHASE_OVER;
        status = activity.getString(R.string.game_over_text);
        activity.startOverSound();
        activity.startHighscoreMusic();
        activity.showComercial();
    }

    // Drawing

    static void drawPawn(Canvas canvas, Paint paint, float x, float y, float radius, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 5);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, radius, paint);
    }

    /** The centre, in design units, of grid cell (x, y) of seat 0's quarter turned `turns` quarters. */
    private float[] point(int[] xy, int turns) {
        int x = xy[0];
        int y = xy[1];
        for (int n = 0; n < turns % 4; n++) {
            int t = x;
            x = 10 - y;
            y = t;
        }
        return new float[] {(x + 0.5f) * cell, (y + 0.5f) * cell};
    }

    /** Where pawn i of seat s stands; the second pawn of a pair stands a little aside. */
    float[] point(int s, int i) {
        int p = pawn[s][i];
        float[] xy = p == HOME ? point(HOME0[i], s + boardTurns)
                : p >= GOAL ? point(GOAL0[p - GOAL], s + boardTurns)
                : point(TRACK0[field(s, p) % 10], field(s, p) / 10 + boardTurns);
        for (int j = 0; j < i; j++) {
            if (p != HOME && pawn[s][j] == p) xy[0] += cell / 4;
        }
        return xy;
    }

    private void drawField(Canvas canvas, float[] xy, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(xy[0], xy[1], cell * 0.4f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xFF604020);
        canvas.drawCircle(xy[0], xy[1], cell * 0.4f, paint);
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.scale(((float) getWidth()) / screenWidth, ((float) getHeight()) / screenHeight);
        canvas.drawBitmap(boardBitmap, null, boardRect, null);
        for (int f = 0; f < 40; f++) {
            drawField(canvas, point(TRACK0[f % 10], f / 10 + boardTurns), f % 10 == 0 ? SEAT_COLORS[f / 10] : 0xFFFFFFFF);
        }
        for (int s = 0; s < 4; s++) {
            for (int i = 0; i < 4; i++) {
                drawField(canvas, point(HOME0[i], s + boardTurns), SEAT_COLORS[s] & 0x60FFFFFF);
                drawField(canvas, point(GOAL0[i], s + boardTurns), SEAT_COLORS[s] & 0x60FFFFFF);
            }
        }
        for (int s = 0; s < 4; s++) {
            for (int i = 0; i < 4 && type[s] != 0; i++) {
                float[] xy = point(s, i);
                drawPawn(canvas, paint, xy[0], xy[1], cell * 0.32f, SEAT_COLORS[s]);
                if (s == turn && movable[i] && type[s] == 1) {
                    paint.setColor(0xFFFF00FF);
                    canvas.drawCircle(xy[0], xy[1], cell * 0.45f, paint);
                }
            }
        }
        drawPanel(canvas);
    }

    /** The dice, the seats with the one to move marked, the status line, and a message or the ranking. */
    private void drawPanel(Canvas canvas) {
        canvas.drawBitmap(diceBitmap, null, diceRect, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        float pip = diceRect.width() / 4;
        for (int n = 0; n < 9; n++) {
            if ((PIPS[dice] >> n & 1) == 1) {
                canvas.drawCircle(diceRect.left + pip * (1 + n % 3), diceRect.top + pip * (1 + n / 3), pip / 3, paint);
            }
        }
        paint.setTextSize(cell / 2);
        float x = screenHeight + cell;
        for (int s = 0; s < 4; s++) {
            if (type[s] == 0) continue;
            float y = (4 + s) * cell;
            drawPawn(canvas, paint, x, y, cell / 4, SEAT_COLORS[s]);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(s == turn ? 0xFFFFFF00 : 0xFFFFFFFF);
            canvas.drawText((place[s] > 0 ? place[s] + ". " : "") + name[s], x + cell / 2, y + cell / 6, paint);
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(status, screenHeight + cell / 2, 9 * cell, paint);
        canvas.drawText(notice, screenHeight + cell / 2, 10 * cell, paint);
        if (message != null || phase == PHASE_OVER) {
            paint.setColor(0xE0000000);
            canvas.drawRect(cell, 3 * cell, 10 * cell, 8 * cell, paint);
            paint.setColor(0xFFFFFFFF);
            if (message != null) canvas.drawText(message, 1.5f * cell, 5.5f * cell, paint);
            for (int s = 0; s < 4 && message == null; s++) {
                if (place[s] > 0) canvas.drawText(place[s] + ". " + name[s], 1.5f * cell, (3.5f + place[s]) * cell, paint);
            }
        }
    }
}
