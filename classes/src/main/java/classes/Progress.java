package classes;

/**
 * Progress through the open text screen.
 */
final class Progress
{
  /** First shown line. */
  static int step;
}
