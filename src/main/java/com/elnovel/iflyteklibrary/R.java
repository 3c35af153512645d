package com.elnovel.iflyteklibrary;

public final class R {
  private R() {}
}
