package cn.torlenix.godot;

public final class R {
  private R() {}
}
