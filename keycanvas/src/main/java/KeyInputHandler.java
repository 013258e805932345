// Marks a canvas that records key input; it declares no members.
interface KeyInputHandler
{
}
