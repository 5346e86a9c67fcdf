/*
 * Checks the race canvas's odds, returns, placings and saved records, mostly by setting its fields
 * directly and pressing keys only where the key path matters. Every test shares one game, brought
 * to the betting table once. Each test therefore sets the race fields it depends on, and the tests
 * that run a race put screen back to 2 afterwards. The last two tests save, clear the fields and
 * parse the stored text back, so both directions of a save format must change together.
 */
package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** The rules the single-player jobs rest on: odds, returns, placings and the saved records. */
public class RulesTest
{
    static HorseRacing_N60 game;
    static RaceCanvas race;

    @BeforeClass
    public static void startAtTheBettingTable() throws Exception
    {
        game = start();
        toBettingTable(game);
        race = game.raceCanvas;
    }

    @AfterClass
    public static void stop()
    {
        game.destroyApp(true);
    }

    @Test
    public void oddsKeepTheirDenominatorsAndTheSixthDogCopiesAnother()
    {
        for(int round = 0; round < 300; round++)
        {
            race.generateOdds();
            int denominators[] = race.oddsDenominators;
            assertArrayEquals(new int[] {1, 2, 1, 2}, new int[] {denominators[0], denominators[1], denominators[2], denominators[3]});
            assertTrue(denominators[4] == 4 || denominators[4] == 5);
            // Kinds 0 to 3 copy that dog's numerator into dog 5, and kinds 4 and 5 both copy dog
            // 4. The denominator comes from the kind's slot in {1, 2, 1, 2, 4, 5}, and
            // denominators[4] may be 4 or 5, so the loop repeats to see more than one outcome.
            int copied = race.sixthOddsKind < 4 ? race.sixthOddsKind : 4;
            assertEquals(race.oddsNumerators[copied], race.oddsNumerators[5]);
            assertEquals(new int[] {1, 2, 1, 2, 4, 5}[race.sixthOddsKind], denominators[5]);
            for(int dog = 0; dog < 6; dog++)
                assertEquals(race.oddsNumerators[dog] + "/" + denominators[dog], race.oddsText[dog]);
        }
    }

    @Test
    public void returnIsTheStakeTimesTheOddsInWholeDollarsPlusTheStake()
    {
        // A return is stake times numerator over denominator, in whole numbers, plus the stake.
        // One UP stakes 10, so 10 * 9 / 4 = 22 and 22 + 10 = 32. Below, three UPs stake 30, so 30
        // * 7 / 2 + 30 = 135.
        race.oddsNumerators[race.selected] = 9;
        race.oddsDenominators[race.selected] = 4;
        key(SELECT);
        key(UP);
        key(SELECT);
        assertEquals(32, race.returns[race.selected]);
        key(DOWN);
        race.oddsNumerators[race.selected] = 7;
        race.oddsDenominators[race.selected] = 2;
        key(SELECT);
        keys(UP, 3);
        key(SELECT);
        assertEquals(135, race.returns[race.selected]);
        // maxReturn is the larger single return, not the sum 167, while totalStake adds the two
        // stakes, 10 + 30.
        assertEquals(135, race.maxReturn);
        assertEquals(40, race.totalStake);
    }

    /**
     * Setting raceFinished with racePhase 1 sends the canvas straight to ranking the planted
     * positions. The clone keeps the result apart from later races.
     */
    private int[] placings(int dogX[])
    {
        race.resetRace();
        race.dogX = dogX;
        race.screen = 0;
        race.racePhase = 1;
        race.raceFinished = true;
        waitFor("the placings", () -> race.racePhase == 2);
        return race.ranking.clone();
    }

    @Test
    public void placingsTakeEveryDogOnceWithTiesToTheLowestIndexFirst()
    {
        // Larger dogX places first: 60, 50, 40, 30, 20, 10 give dogs 5, 4, 2, 3, 1, 0. In the tie
        // case the two 50s keep order 0, 1 and the two 20s keep order 2, 4.
        assertArrayEquals("dog 0 last", new int[] {5, 4, 2, 3, 1, 0}, placings(new int[] {10, 20, 40, 30, 50, 60}));
        assertArrayEquals("ties", new int[] {0, 1, 3, 2, 4, 5}, placings(new int[] {50, 50, 20, 30, 20, 10}));
        race.screen = 2;
    }

    @Test
    public void theRaceEndsOnTheFrameAfterAnyDogCrossesTheFinish()
    {
        race.resetRace();
        race.dogX = new int[] {100, 0, 0, 0, 0, -2000};
        // With dog 0 past the finish, the scroll ends at -2508, 8 below the value set. That is the
        // single further frame the test's name describes.
        race.scrollX = -2500;
        race.racePhase = 1;
        race.screen = 0;
        waitFor("the photo finish", () -> race.racePhase == 2);
        assertEquals(-2508, race.scrollX);
        assertEquals(0, race.ranking[0]);
        race.screen = 2;
    }

    @Test
    public void statsSavedAfterARoundReadBackTheSame()
    {
        // The counts of two and three digits check that the record keeps more than single digits.
        race.wins = new int[] {1, 22, 3, 4, 5, 6};
        race.seconds = new int[] {7, 8, 9, 10, 11, 120};
        race.raceCount = 217;
        race.balance = 100;
        race.screen = 0;
        // In phase 4, SELECT ends the round and writes these stats, which are parsed back below
        // once the fields are zeroed.
        race.racePhase = 4;
        key(SELECT);
        race.wins = new int[6];
        race.seconds = new int[6];
        race.raceCount = 0;
        race.parseStats(StatsStore.load());
        assertArrayEquals(new int[] {1, 22, 3, 4, 5, 6}, race.wins);
        assertArrayEquals(new int[] {7, 8, 9, 10, 11, 120}, race.seconds);
        assertEquals(217, race.raceCount);
    }

    @Test
    public void topFiveAndBalanceRecordReadsBackThroughLoadScores()
    {
        RaceMenuCanvas menu = game.menuCanvas;
        menu.topNames = new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Fay"};
        menu.topScores = new int[] {900, 800, 700, 600, 550, 40};
        menu.savedBalance = 730;
        // loadScores must restore all six entries and also turn the saved balance into scoreSuffix
        // as text.
        game.saveRecords();
        menu.topNames = new String[6];
        menu.topScores = new int[6];
        menu.loadScores(StatsStore.read("scores"));
        assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Fay"}, menu.topNames);
        assertArrayEquals(new int[] {900, 800, 700, 600, 550, 40}, menu.topScores);
        assertEquals("730", game.scoreSuffix);
    }
}
