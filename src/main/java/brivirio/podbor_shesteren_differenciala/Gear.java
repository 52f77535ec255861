package brivirio.podbor_shesteren_differenciala;

/**
 * Input for one search: ratio, module and the axis angle as degrees, minutes and seconds.
 */
public class Gear {
    double k; // передаточное число
    int     gr; // угол в градусах
    double mo; // модуль зубчатого венца
    int mi; // угол в минутах
    int se; // угол в секундах
}
