import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GameTest
{
	/**
	 * Starts a game as the menu does, then stops its thread so the test drives update() itself.
	 */
	private GameCanvas startGame() throws Exception
	{
		MainMidlet midlet = Emulator.start();
		midlet.startGame();
		GameCanvas game = midlet.gameCanvas;
		// update does nothing until the canvas is shown, so wait up to 5 s for that first.
		for ( int i = 0; i < 100 && !game.isShown(); i++ )
			Thread.sleep(50);
		game.running = false;
		// 150 ms is three frames, time for run to see running false and leave its loop.
		Thread.sleep(150);
		// A large count keeps the water still; flow() below sets it to 1.
		game.flowTicks = 1000;
		return game;
	}

	/**
	 * Moves the source to (col, row), sending water out by side.
	 */
	private void setSource(GameCanvas game, int col, int row, int side)
	{
		// The old source is cleared so it doesn't stay behind as a stray pipe.
		game.pieces[game.waterCell] = 0;
		game.water[game.waterCell] = 0;
		game.waterCell = row * game.cols + col;
		game.waterSide = side;
		game.pieces[game.waterCell] = (byte)side;
		game.water[game.waterCell] = (byte)side;
	}

	private void flow(GameCanvas game)
	{
		game.flowTicks = 1;
		game.update();
	}

	@Test
	public void laidPieceLandsWhenItsTweenEndsAndNotOnWater() throws Exception
	{
		GameCanvas game = startGame();
		int fire = game.getKeyCode(Canvas.FIRE);
		// 6 is the cross, mask 15. The cursor starts on cell 0, an edge cell, so it is never the
		// source.
		game.next = 6;
		game.keyPressed(fire);
		assertEquals(0, game.pieces[0]);
		for ( int i = 0; i < 20 && game.tweens.size() > 0; i++ )
			game.update();
		assertEquals(15, game.pieces[0]);

		//water that reaches the cell while the piece flies keeps it off
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		game.keyPressed(fire);
		game.water[1] = GameCanvas.SIDE_LEFT;
		for ( int i = 0; i < 20; i++ )
			game.update();
		assertEquals(0, game.pieces[1]);

		//nothing is laid on the source, which has water in it
		game.cursorCol = game.waterCell % game.cols;
		game.cursorRow = game.waterCell / game.cols;
		game.keyPressed(fire);
		assertEquals(0, game.tweens.size());
	}

	@Test
	public void waterThroughMatchingPipesScores() throws Exception
	{
		GameCanvas game = startGame();
		setSource(game, 1, 1, GameCanvas.SIDE_RIGHT);
		// The water leaves (1, 1) to the right into a left-down corner, then goes down into the
		// cross at (2, 2).
		game.pieces[1 * game.cols + 2] = (byte)(GameCanvas.SIDE_LEFT | GameCanvas.SIDE_DOWN);
		game.pieces[2 * game.cols + 2] = 15;
		flow(game);
		flow(game);
		assertFalse(game.gameOver);
		assertEquals(2 * GameCanvas.POINTS, game.score);
		assertEquals(2 * game.cols + 2, game.waterCell);
		assertEquals(GameCanvas.SIDE_DOWN, game.waterSide);
		//the cross only has water on its vertical way, so it can be passed across once more
		assertEquals(GameCanvas.SIDE_UP | GameCanvas.SIDE_DOWN, game.water[2 * game.cols + 2]);
		assertEquals(2, game.popups.size());
	}

	@Test
	public void waterIntoAClosedPipeOrOffTheBoardEndsTheGame() throws Exception
	{
		GameCanvas game = startGame();
		setSource(game, 1, 1, GameCanvas.SIDE_RIGHT);
		game.pieces[1 * game.cols + 2] = (byte)(GameCanvas.SIDE_UP | GameCanvas.SIDE_DOWN);
		flow(game);
		assertTrue(game.gameOver);

		game = startGame();
		// Water leaving the right side of the last column leaves the board.
		setSource(game, game.cols - 1, 1, GameCanvas.SIDE_RIGHT);
		flow(game);
		assertTrue(game.gameOver);
		game.score = 30;
		// GAME_OVER_TICKS updates count the end screen down to the score entry form.
		for ( int i = 0; i < GameCanvas.GAME_OVER_TICKS; i++ )
			game.update();
		Form form = (Form) Emulator.waitFor(Form.class);
		assertTrue(form.get(0) instanceof TextField);
		assertEquals(30, game.midlet.highScoreCanvas.scores[0][0]);
	}
}
