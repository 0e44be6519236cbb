// Stand-in for the game's server: its puzzle generator (random, uniquely solvable 9x9 Sudokus).
package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class PuzzleGenerator {
    private static final Random RANDOM = new Random();

    private PuzzleGenerator() { }

    /** Givens aimed at: 45 at level 1 down to 24 at level 12. */
    private static int targetGivens(int level) {
        return 45 - Math.round((level - 1) * 21f / 11);
    }

    /** A new puzzle of the level as the compact puzzle XML the app reads. */
    static String generate(int level) {
        int[] solution = new int[81];
        fill(solution, 0);
        int[] puzzle = solution.clone();
        int givens = 81;
        // Remove cells in random order while the puzzle keeps exactly one solution.
        for (int cell : shuffled(0, 81)) {
            if (givens <= targetGivens(level)) {
                break;
            }
            puzzle[cell] = 0;
            if (countSolutions(puzzle, 2) == 1) {
                givens--;
            } else {
                puzzle[cell] = solution[cell];
            }
        }
        StringBuilder xml = new StringBuilder("<puzzle width=\"9\" height=\"9\" variation=\"sudoku\" variationcode=\"classic\" difficulty=\"")
                .append(level).append("\"><title>Level ").append(level).append("</title><grid><cells>");
        for (int i = 0; i < 81; i++) {
            xml.append("<cell x=\"").append(i % 9).append("\" y=\"").append(i / 9).append("\" giveaway=\"")
                    .append(puzzle[i] != 0 ? 1 : 0).append("\" content=\"").append(solution[i]).append("\"/>");
        }
        return xml.append("</cells></grid></puzzle>").toString();
    }

    /** Fills the grid from cell i on by randomized backtracking. */
    private static boolean fill(int[] grid, int i) {
        if (i == 81) {
            return true;
        }
        int candidates = candidates(grid, i);
        for (int digit : shuffled(1, 10)) {
            if ((candidates & 1 << digit) != 0) {
                grid[i] = digit;
                if (fill(grid, i + 1)) {
                    return true;
                }
            }
        }
        grid[i] = 0;
        return false;
    }

    /** Counts the grid's solutions, stopping at limit; the grid is left as it was. */
    private static int countSolutions(int[] grid, int limit) {
        int best = -1, bestCandidates = 0, fewest = 10;
        for (int i = 0; i < 81; i++) {
            if (grid[i] == 0) {
                int candidates = candidates(grid, i), n = Integer.bitCount(candidates);
                if (n < fewest) {
                    best = i;
                    bestCandidates = candidates;
                    fewest = n;
                }
            }
        }
        if (best < 0) {
            return 1;
        }
        int count = 0;
        for (int digit = 1; digit <= 9 && count < limit; digit++) {
            if ((bestCandidates & 1 << digit) != 0) {
                grid[best] = digit;
                count += countSolutions(grid, limit - count);
            }
        }
        grid[best] = 0;
        return count;
    }

    /** Digits still allowed in cell i, as bits 1..9. */
    private static int candidates(int[] grid, int i) {
        int row = i / 9 * 9, col = i % 9, box = i / 27 * 27 + col / 3 * 3, used = 0;
        for (int k = 0; k < 9; k++) {
            used |= 1 << grid[row + k] | 1 << grid[k * 9 + col] | 1 << grid[box + k / 3 * 9 + k % 3];
        }
        return ~used & 0x3FE;
    }

    private static List<Integer> shuffled(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(i);
        }
        Collections.shuffle(list, RANDOM);
        return list;
    }
}
