package MTT;
public final class Unk__ { private Unk__() {} }
