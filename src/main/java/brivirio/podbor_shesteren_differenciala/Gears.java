package brivirio.podbor_shesteren_differenciala;

// класс шестерён - служебный
public class Gears {

    public String getDefString(){ // метод возвращает изначальную строку для инициализации шестерён при открытии программы
        // в ней 1 - шестерня выбрана, в ней 0 - шестерня не выбрана
        // 83 символа - по одному на каждую шестерню от 18 до 100 зубьев
        String result = "";
        // i runs 0..82 while i+18<101, so the string has 83 characters, one per tooth count
        // 18..100, all selected.
        for (int i = 0; i+18<101;i++){
            result = result + "1";
        }

        return result;

    }

    public Integer getSize(){ // метод возвращает размер массива шестерён
        // Must stay equal to the length of getDefString() and to the 18..100 range shown in
        // List_Gears.
        return 83; // размер массива задан как константа

    }

    /**
     * Counts only '1' characters; any other character counts as not selected, and an empty string
     * gives 0.
     */
    public Integer getSize(String flag){ // метод возвращает размер массива шестерён, по параметру принимаем строку с единицами и нулями, которая
                                         // запишется в программе динамически, по возможному действия пользователя
        Integer count=0;
        for(int i=0; i<flag.length(); i++){
            if(flag.charAt(i)=='1') count++;
        }
        return count;

    }

    /**
     * Character i stands for i+18 teeth, e.g. "0110" gives {19, 20}. The first pass only sizes the
     * array and the second fills it in ascending order.
     */
    public Integer[] getGArr(String flags){ // метод возвращает массив шестерён, по параметру принимаем строку с единицами и нулями, которая
        // запишется в программе динамически, по возможному действия пользователя

        char[] buffer = new char[flags.length()]; // создаём текущий массив лимитированный по длине параметра
        char[] chars = flags.toCharArray(); // записываем в переменную чаров посимвольно содержимое строки
        int count = 0; //счётчик колличества выбранных шестерён
        int i = 0;
        for(i=0;i < flags.length(); i++) { // в цикле перебираем локальную переменную, если находим там 1 то считаем это колличеством выбраным
            // шестерён, записываем его в счётчик
            if (chars[i] == '1') {
                count++;
            }
        }
        Integer[] gears = new Integer[count]; // объявляем массив для шестёрен, размер тоже делаем переменным
        count = 0;
        for(i=0;i < flags.length(); i++) {
            if (chars[i] == '1') {
                // The offset 18 must match the one used in getDefString and the List_Gears grid.
                gears[count] = i + 18;
                count++;
            }

        }
        return gears;

    }
    /**
     * Inclusive range, e.g. (18,100) gives 83 values; last = first-1 gives an empty array and a
     * smaller last throws NegativeArraySizeException.
     */
    public Integer [] getGArr(Integer first, Integer last){ // метод возвращает массив шестёрен с числом зубьев от first до last

        Integer []fgears = new Integer[last-first+1];

        for(int i=0;i<last-first+1;i++){
            fgears[i]=i+first;

        }
        return fgears;
    }
}
